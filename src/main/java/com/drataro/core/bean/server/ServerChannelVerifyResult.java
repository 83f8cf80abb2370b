/*
 * Holds a channel verification outcome, an int check result plus a user-info URL, with Lombok
 * setters, hand-written getters, a readable toString and a field-by-field copy.
 */
package com.drataro.core.bean.server;

@lombok.Setter
public class ServerChannelVerifyResult {
  private int funtapCheckResult;
  private String funtapUserInfoUrl;

  public int getFuntapCheckResult() {
    return this.funtapCheckResult;
  }

  public String getFuntapUserInfoUrl() {
    return this.funtapUserInfoUrl;
  }

  public String toString() {
    return "ServerChannelVerifyResult(funtapCheckResult=" + getFuntapCheckResult() + ", funtapUserInfoUrl=" + getFuntapUserInfoUrl() + ")";
  }

  /**
   * Builds a fresh instance and copies both fields; the URL string is shared, but Java strings are
   * immutable, so nothing deeper needs cloning.
   */
  public ServerChannelVerifyResult deepCopy() {
    ServerChannelVerifyResult serverChannelVerifyResult = new ServerChannelVerifyResult();
    serverChannelVerifyResult.funtapCheckResult = this.funtapCheckResult;
    serverChannelVerifyResult.funtapUserInfoUrl = this.funtapUserInfoUrl;
    return serverChannelVerifyResult;
  }
}
