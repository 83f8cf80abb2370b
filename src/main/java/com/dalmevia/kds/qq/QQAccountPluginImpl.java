/*
 * Implements AccountPluginProtocol for QQ with only login wired up. loginAccount hands the
 * activity and callback to QQAccountImpl, which answers through that callback once the login
 * activity reports a result. Every other operation either has an empty body or only logs, so its
 * callback is never invoked.
 */
package com.dalmevia.kds.qq;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dalmevia.kds.core.utils.LogUtil;
import com.drataro.commonsdk.zwcnpros.AccountPluginProtocol;
import com.drataro.commonsdk.zwcnpros.callbacks.ResultCallback;
import com.drataro.commonsdk.zwcnpros.callbacks.StatusCallback;
import com.drataro.commonsdk.zwcnpros.models.AuthorizedAccountInfo;

import java.util.HashMap;

public class QQAccountPluginImpl extends AccountPluginProtocol {

    private static final String TAG = "QQAccountPluginImpl";

    /**
     * initialize does nothing and never calls its StatusCallback.
     */
    @Override
    public void initialize(Activity act, HashMap<String, Object> options, StatusCallback callback) {

    }

    @Override
    public void onApplicationCreate(Application app) {
    }

    @Override
    public void onActivityCreate(Activity target, Bundle savedInstanceState) {
    }

    @Override
    public void loginAccount(Activity act, HashMap<String, Object> options, ResultCallback<AuthorizedAccountInfo> callback) {
        LogUtil.d(TAG, "loginAccount(...) called");

        QQAccountImpl.getInstance().login(act, callback);
    }

    /**
     * logoutAccount only logs: it does not sign out of the Tencent SDK and does not call its
     * callback.
     */
    @Override
    public void logoutAccount(Activity act, HashMap<String, Object> options, ResultCallback<AuthorizedAccountInfo> callback) {
        LogUtil.d(TAG, "logoutAccount(...) called");
    }

    @Override
    public void unbindAccount(Activity act, HashMap<String, Object> options, ResultCallback<AuthorizedAccountInfo> callback) {

    }

    @Override
    public void bindAccount(Activity act, HashMap<String, Object> options, ResultCallback<AuthorizedAccountInfo> callback) {

    }

    @Override
    public void retrieveCachedValidAccountInfo(Activity act, HashMap<String, Object> options, boolean isRefresh, ResultCallback<AuthorizedAccountInfo> callback) {

    }

    @Override
    public void switchAccount(Activity act, HashMap<String, Object> options, ResultCallback<AuthorizedAccountInfo> callback) {

    }
}
