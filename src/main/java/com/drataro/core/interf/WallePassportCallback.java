/*
 * Callback a host implements to receive account results: login, real-name verification, logout,
 * binding and switching. Per the docs, code 0 means success and -1 failure, with userInfo carrying
 * the signed-in user.
 */
package com.drataro.core.interf;

import com.drataro.commonsdk.bean.WalleUserInfo;

/**
 * 帐号登录回调
 */
public interface WallePassportCallback {
    /**
     * 登录完成，比如brand帐号打开自定义登录界面进行登录
     *
     * @param code     0 = 成功  -1 = 失败
     * @param message  错误信息
     * @param userInfo 用户信息
     */
    void onLoginFinish(int code, String message, WalleUserInfo userInfo);

    /**
     * 实名认证完成，比如brand帐号打开自定义登录界面进行实名认证
     *
     * @param code    0 = 成功  -1 = 失败
     * @param message 错误信息
     */
    void onIdVerifySuccess(int code, String message);

    /**
     * Logout reports only a message, with no code or user info.
     */
    void onLogout(String message);

    /**
     * 绑定帐号, 比如brand帐号打开自定义登录界面进行帐号绑定
     *
     * @param code     0 = 成功  -1 = 失败
     * @param message  错误信息
     * @param userInfo 用户信息
     */
    void onBindAccountFinish(int code, String message, WalleUserInfo userInfo);

    /**
     * Takes the same arguments as the bind callback: a result code, a message and the resulting
     * user.
     */
    void onSwitchAccountFinish(int code, String message, WalleUserInfo userInfo);
}
