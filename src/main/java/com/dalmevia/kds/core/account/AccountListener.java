/*
 * Login and switch-account results: code 0 with a user means success, any other code carries the
 * reason.
 */
package com.dalmevia.kds.core.account;

public interface AccountListener {

    void onLoginFinish(int code, String message, FFUserInfo userInfo);

    void onSwitchAccountFinish(int code, String message, FFUserInfo userInfo);
}
