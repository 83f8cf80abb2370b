/*
 * Stand-in for Aliyun one-key login's TokenResultListener (com.mobile.auth.gatewayauth): receives
 * each result as a TokenRet JSON string.
 */
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {

    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
