/*
 * Heartbeat reply extending BaseResult, carrying a single int payload in data.
 */
package com.drataro.core.bean.server;

import com.drataro.commonsdk.net.BaseResult;

@lombok.Setter
@lombok.ToString
public class ServerHeartBeatResponse extends BaseResult {
  private int data;
  
  public int getData() {
    return data;
  }
}
