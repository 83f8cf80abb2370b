/*
 * Singleton that links the plugin and AliYunAccountActivity. login stores the caller's callback
 * and starts the activity, and the activity later hands the token back through onLoginFinished.
 */
package com.dalmevia.kds.aliyun;

import android.app.Activity;
import android.content.Intent;

import com.dalmevia.kds.core.bridges.AliPluginBridge;
import com.dalmevia.kds.core.utils.LogUtil;
import com.drataro.commonsdk.zwcnpros.callbacks.ResultCallback;
import com.drataro.commonsdk.zwcnpros.models.AuthorizedAccountInfo;

public class AliYunAccountImpl {

    private static final String TAG = "AliYunAccountImpl";

    /**
     * Each login replaces it, and nothing clears it, so the callback from the latest login is the
     * one that gets results.
     */
    private volatile ResultCallback<AuthorizedAccountInfo> loginResultCallback = null;

    public static AliYunAccountImpl getInstance() {
        return AliYunAccountImpl.AliYunAccountImplHolder.__INSTANCE;
    }

    private AliYunAccountImpl() {
    }

    public void login(Activity activity, ResultCallback<AuthorizedAccountInfo> resultCallback) {
        loginResultCallback = resultCallback;
        AliPluginBridge.getInstance().showOneKeyLogin = false;
        activity.startActivity(new Intent().setClass(activity, AliYunAccountActivity.class));
    }

    public void logout(Activity activity) {
    }

    /**
     * Forwards to the callback stored by the latest login; when none is stored, it only logs.
     */
    public void onLoginFinished(int resultCode, String resultDesc, AuthorizedAccountInfo data) {
        LogUtil.d(TAG, "onLoginFinished(...) called , [ " + resultCode + " , " + resultDesc + " ]");
        if (data != null) {
            LogUtil.d(TAG, "AuthorizedAccountInfo: [ " + data.getId() + " , " + data.getName() + " ]");
        }
        if (loginResultCallback != null) {
            loginResultCallback.callback(resultCode, resultDesc, data);
        }
    }

    /**
     * The holder class creates the instance lazily and thread-safely through JVM class
     * initialization.
     */
    private static final class AliYunAccountImplHolder {
        static final AliYunAccountImpl __INSTANCE = new AliYunAccountImpl();
    }

}
