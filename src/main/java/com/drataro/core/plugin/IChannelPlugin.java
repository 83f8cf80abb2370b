/*
 * Contract for a channel module that combines payment and exit with its own login, switch and
 * logout. Unlike IAccountPlugin, login and switch deliver a WalleUserInfo rather than a
 * ServerValidateLoginRequest.
 */
package com.drataro.core.plugin;

import android.app.Activity;

import com.drataro.commonsdk.bean.WalleUserInfo;
import com.drataro.commonsdk.zwcnpros.callbacks.ResultCallback;
import com.drataro.commonsdk.zwcnpros.callbacks.StatusCallback;

public interface IChannelPlugin extends IPayPlugin, IExitPlugin {

    /**
     * 渠道登录
     */
    void channelLogin(Activity pActivity, ResultCallback<WalleUserInfo> pCallback);

    /**
     * 切换渠道账号
     */
    void switchAccount(int pPlatform, ResultCallback<WalleUserInfo> pCallback);

    /**
     * 渠道注销
     */
    void logout(StatusCallback pCallback);
}
