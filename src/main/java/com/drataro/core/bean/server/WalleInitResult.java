/*
 * Holds the init configuration: game, channel and client ids, system country and language, device
 * id, two flags and an open map of extra options.
 */
package com.drataro.core.bean.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@lombok.Setter
@lombok.ToString
public class WalleInitResult {
  private String gameId;
  private String channelId;
  private String channelName;
  private String clientId;
  private String systemCountry;
  private String systemLanguage;
  private String deviceId;
  private boolean showUMP;
  /**
   * For a boolean field named isDebug, Lombok generates setDebug, which pairs with the isDebug
   * getter.
   */
  private boolean isDebug;
  /**
   * Starts as an empty ConcurrentHashMap that the getter returns live, so callers add options in
   * place; ConcurrentHashMap rejects null keys and values.
   */
  private Map<String,String> opt = new ConcurrentHashMap<>();

  public String getGameId() {
    return gameId;
  }

  public String getChannelId() {
    return channelId;
  }

  public String getChannelName() {
    return channelName;
  }

  public String getClientId() {
    return clientId;
  }

  public String getSystemCountry() {
    return systemCountry;
  }

  public String getSystemLanguage() {
    return systemLanguage;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public boolean isShowUMP() {
    return showUMP;
  }

  public boolean isDebug() {
    return isDebug;
  }

  public Map<String, String> getOpt() {
    return opt;
  }
}
