/*
 * Login reply extending BaseResult whose data describes the signed-in user: ids, channel
 * verification, session key, first-login details, bound accounts and an anti-addiction result.
 * ServerLoginData also acts as a process-wide holder: setInstance stores a parsed login,
 * getInstance returns it or lazily creates an empty one, clear drops it, and getCurrentUserId
 * reads the user id from whatever is held. Only getInstance refreshes the login flag, so the order
 * of calls decides what isLogin reports.
 */
package com.drataro.core.bean.server;

import com.drataro.commonsdk.net.BaseResult;

import java.util.List;

@lombok.Setter
@lombok.ToString
public class ServerLoginResponse extends BaseResult {
  private ServerLoginData data;
  
  public ServerLoginData getData() {
    return this.data;
  }
  
  @lombok.Setter
  @lombok.ToString
  public static class ServerLoginData {
    private int projectId;
    
    private int appId;
    
    /**
     * Boxed, so it can be null when the server omits it, unlike the int fields, which default to
     * 0.
     */
    private Long userId;
    
    private String unionId;
    
    private String openId;
    
    private ServerChannelVerifyResult channelVerifyResult;
    
    private String sessionKey;
    
    private int sessionKeyTimeout;
    
    private boolean firstLoginFlag;
    
    private int firstLoginTime;
    
    private int gameType;
    
    private String loginType;
    
    private String loginTypeNumber;
    
    private List<UserBindData> usersBindData;
    
    private ServerAntiAddictResponse antiAddictResponse;

    private static ServerLoginData sInstance;

    // Whether an instance already existed at the last getInstance() call
    private static boolean loginStatus;

    public static void setInstance(ServerLoginData sInstance){
      ServerLoginData.sInstance = sInstance;
    }

    /**
     * Records the flag before creating anything, so after clear() the first call yields false and
     * a new empty object, and a second call yields true; setInstance(x) followed by getInstance()
     * also yields true.
     */
    public static ServerLoginData getInstance(){
      loginStatus = sInstance != null;
      if (sInstance == null){
        sInstance = new ServerLoginData();
      }
      return sInstance;
    }

    public static void clear(){
      sInstance = null;
    }

    /**
     * Reads the static flag, so the answer reflects the most recent getInstance() call rather than
     * this particular object.
     */
    public boolean isLogin(){
      return loginStatus;
    }

    /**
     * Expects an instance to have been set or created first, since it dereferences sInstance
     * directly.
     */
    public static Long getCurrentUserId(){
      return sInstance.getUserId();
    }
    
    public int getProjectId() {
      return this.projectId;
    }
    
    public int getAppId() {
      return this.appId;
    }
    
    public Long getUserId() {
      return this.userId;
    }
    
    public String getUnionId() {
      return this.unionId;
    }
    
    public String getOpenId() {
      return this.openId;
    }
    
    public ServerChannelVerifyResult getChannelVerifyResult() {
      return this.channelVerifyResult;
    }
    
    public String getSessionKey() {
      return this.sessionKey;
    }
    
    public int getSessionKeyTimeout() {
      return this.sessionKeyTimeout;
    }
    
    public boolean isFirstLoginFlag() {
      return this.firstLoginFlag;
    }
    
    public int getFirstLoginTime() {
      return this.firstLoginTime;
    }
    
    public int getGameType() {
      return this.gameType;
    }
    
    public String getLoginType() {
      return this.loginType;
    }
    
    public String getLoginTypeNumber() {
      return this.loginTypeNumber;
    }
    
    public List<UserBindData> getUsersBindData() {
      return this.usersBindData;
    }
    
    public ServerAntiAddictResponse getAntiAddictResponse() {
      return this.antiAddictResponse;
    }

    @lombok.Setter
    @lombok.ToString
    public static class ServerAntiAddictResponse {
      private int code;
      
      private String msg;
      
      private int data;
      
      private boolean empty;
      
      public int getCode() {
        return this.code;
      }
      
      public String getMsg() {
        return this.msg;
      }
      
      public int getData() {
        return this.data;
      }
      
      public boolean isEmpty() {
        return this.empty;
      }
    }
  }
}
