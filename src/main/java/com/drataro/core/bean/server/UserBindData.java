/*
 * One bound account of a user, as listed in the login data: login type and its number, email and
 * open id, all strings that may be null.
 */
package com.drataro.core.bean.server;

@lombok.Setter
@lombok.ToString
public class UserBindData {
  private String loginType;
  
  private String loginTypeNumber;
  
  private String email;
  
  private String openId;
  
  public String getLoginType() {
    return this.loginType;
  }
  
  public String getLoginTypeNumber() {
    return this.loginTypeNumber;
  }
  
  public String getEmail() {
    return this.email;
  }
  
  public String getOpenId() {
    return this.openId;
  }
}
