/*
 * Stand-in for Aliyun one-key login's TokenRet (com.mobile.auth.gatewayauth.model): a result
 * (code, msg, token) as sent to TokenResultListener in JSON form.
 */
package com.mobile.auth.gatewayauth.model;

import org.json.JSONObject;

public class TokenRet {

    private String code;
    private String msg;
    private String token;

    /** Returns null when the text is not a JSON object. */
    public static TokenRet fromJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            TokenRet ret = new TokenRet();
            ret.code = o.optString("code");
            ret.msg = o.optString("msg");
            ret.token = o.optString("token");
            return ret;
        } catch (Exception e) {
            return null;
        }
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }
}
