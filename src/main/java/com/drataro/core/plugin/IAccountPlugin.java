/*
 * Contract an account module implements on top of IBasePlugin. login, switchAccount and
 * bindAccount each deliver a ServerValidateLoginRequest through a ResultCallback. unBindAccount
 * and logout report only status through a StatusCallback.
 */
package com.drataro.core.plugin;

import android.app.Activity;

import com.drataro.commonsdk.zwcnpros.callbacks.ResultCallback;
import com.drataro.commonsdk.zwcnpros.callbacks.StatusCallback;
import com.drataro.core.base.IBasePlugin;
import com.drataro.core.bean.server.ServerValidateLoginRequest;

/**
 * DefaultAccountPlugin is the implementation that does nothing but log from init.
 */
public interface IAccountPlugin extends IBasePlugin {


    /***
     * 登录
     */
    void login(Activity pActivity, ResultCallback<ServerValidateLoginRequest> pCallback);

    /***
     * 切换账号
     */
    void switchAccount(int pPlatform, ResultCallback<ServerValidateLoginRequest> pCallback);

    /***
     * 绑定账号
     */
    void bindAccount(int pPlatform, ResultCallback<ServerValidateLoginRequest> pCallback);

    /***
     * 解绑账号
     */
    void unBindAccount(int pPlatform, StatusCallback pStatusCallback);


    /***
     * 注销, 退出登录
     */
    void logout(StatusCallback pCallback);

}
