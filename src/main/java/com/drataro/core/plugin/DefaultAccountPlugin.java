/*
 * Fallback account plugin used when no login module is packaged. init only logs an error telling
 * the developer to check the packaging configuration. Every account operation returns without
 * doing anything. The identity methods return zero or empty strings, and usable() returns false.
 */
package com.drataro.core.plugin;

import android.app.Activity;

import com.drataro.commonsdk.bean.WalleRoleInfo;
import com.drataro.commonsdk.zwcnpros.callbacks.ResultCallback;
import com.drataro.commonsdk.zwcnpros.callbacks.StatusCallback;
import com.drataro.commonsdk.utils.Logger;
import com.drataro.core.base.BasePlugin;
import com.drataro.core.bean.server.ServerValidateLoginRequest;

public class DefaultAccountPlugin extends BasePlugin implements IAccountPlugin {

    @Override
    public void init(Activity pActivity) {
        Logger.e("该产品调用了登录模块，但此插件并未集成，请检查打包配置");
    }

    @Override
    public void login(Activity pActivity, ResultCallback<ServerValidateLoginRequest> pResultCallback) {

    }

    @Override
    public void switchAccount(int pPlatform, ResultCallback<ServerValidateLoginRequest> pResultCallback) {

    }

    @Override
    public void bindAccount(int pPlatform, ResultCallback<ServerValidateLoginRequest> pResultCallback) {

    }

    @Override
    public void unBindAccount(int pPlatform, StatusCallback pStatusCallback) {

    }

    @Override
    public void enterGame(WalleRoleInfo pWalleRoleInfo) {

    }

    @Override
    public void logout(StatusCallback pStatusCallback) {

    }

    @Override
    public int myUniqueId() {
        return 0;
    }

    @Override
    public int myPriority() {
        return 0;
    }

    @Override
    public String myUniqueName() {
        return "";
    }

    @Override
    public String myVersion() {
        return "";
    }

    @Override
    public boolean usable() {
        // False is the only value here that marks this plugin as not working, since the id,
        // priority, name and version are all zero or empty.
        return false;
    }
}
