/*
 * Order polling reply extending BaseResult whose data is a list pairing each order id with an int
 * check status; the list stays null if the server sends none.
 */
package com.drataro.core.bean.server;

import com.drataro.commonsdk.net.BaseResult;

import java.util.List;

@lombok.Setter
@lombok.ToString
public class ServerOrderPollingResponse extends BaseResult {
  List<ServerOrderPollingData> data;

  public List<ServerOrderPollingData> getData() {
    return data;
  }

  @lombok.Setter
  @lombok.ToString
  public static class ServerOrderPollingData {
    private String orderId;
    private int orderCheckStatus;

    public String getOrderId() {
      return orderId;
    }

    public int getOrderCheckStatus() {
      return orderCheckStatus;
    }
  }
}
