/*
 * Stand-in for the WeChat open SDK's BaseResp (com.tencent.mm.opensdk.modelbase): the answer
 * IWXAPI.handleIntent passes to IWXAPIEventHandler.onResp, with the SDK's error codes.
 */
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {

    public int errCode;
    public String errStr;
    public String transaction;

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }
}
