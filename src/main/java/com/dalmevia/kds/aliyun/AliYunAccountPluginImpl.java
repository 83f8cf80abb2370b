/*
 * Exposes the one-key phone login as an AccountPluginProtocol. loginAccount and logoutAccount pass
 * the work to the AliYunAccountImpl singleton. Initialization, bind, unbind, switch,
 * cached-account lookup and the lifecycle hooks have empty bodies, so they return without touching
 * any callback.
 */
package com.dalmevia.kds.aliyun;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dalmevia.kds.core.utils.LogUtil;
import com.drataro.commonsdk.zwcnpros.AccountPluginProtocol;
import com.drataro.commonsdk.zwcnpros.callbacks.ResultCallback;
import com.drataro.commonsdk.zwcnpros.callbacks.StatusCallback;
import com.drataro.commonsdk.zwcnpros.models.AuthorizedAccountInfo;

import java.util.HashMap;

/**
 * 阿里登录插件的实现
 */
public class AliYunAccountPluginImpl extends AccountPluginProtocol {
    private static final String TAG = "AliYunAccountPluginImpl";

    @Override
    public void initialize(Activity activity, HashMap<String, Object> hashMap, StatusCallback statusCallback) {
    }

    /**
     * The HashMap argument is ignored. AliYunAccountImpl stores resultCallback, and it is invoked
     * only once the activity obtains a token.
     */
    @Override
    public void loginAccount(Activity activity, HashMap<String, Object> hashMap, ResultCallback<AuthorizedAccountInfo> resultCallback) {
        LogUtil.d(TAG, "loginAccount(...) called");
        AliYunAccountImpl.getInstance().login(activity, resultCallback);
    }

    /**
     * AliYunAccountImpl.logout has an empty body, so this only logs and never calls
     * resultCallback.
     */
    @Override
    public void logoutAccount(Activity activity, HashMap<String, Object> hashMap, ResultCallback<AuthorizedAccountInfo> resultCallback) {
        LogUtil.d(TAG, "logoutAccount(...) called");
        AliYunAccountImpl.getInstance().logout(activity);
    }

    @Override
    public void bindAccount(Activity activity, HashMap<String, Object> hashMap, ResultCallback<AuthorizedAccountInfo> resultCallback) {
    }

    @Override
    public void unbindAccount(Activity activity, HashMap<String, Object> hashMap, ResultCallback<AuthorizedAccountInfo> resultCallback) {
    }

    @Override
    public void switchAccount(Activity activity, HashMap<String, Object> hashMap, ResultCallback<AuthorizedAccountInfo> resultCallback) {
    }

    @Override
    public void retrieveCachedValidAccountInfo(Activity activity, HashMap<String, Object> hashMap, boolean z, ResultCallback<AuthorizedAccountInfo> resultCallback) {
    }

    @Override
    public void onApplicationCreate(Application application) {
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
    }

}
