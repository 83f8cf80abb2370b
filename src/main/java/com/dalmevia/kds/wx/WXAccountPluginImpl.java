/*
 * Adapts WeChat login to the AccountPluginProtocol interface. loginAccount forwards to the
 * WXAccountImpl singleton, and its callback receives the result once the WeChat reply comes back.
 * logoutAccount forwards to logout, which only logs. Binding, unbinding, switching and the
 * lifecycle hooks have empty bodies.
 */
package com.dalmevia.kds.wx;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dalmevia.kds.core.utils.LogUtil;
import com.drataro.commonsdk.zwcnpros.AccountPluginProtocol;
import com.drataro.commonsdk.zwcnpros.callbacks.ResultCallback;
import com.drataro.commonsdk.zwcnpros.callbacks.StatusCallback;
import com.drataro.commonsdk.zwcnpros.models.AuthorizedAccountInfo;

import java.util.HashMap;

public class WXAccountPluginImpl extends AccountPluginProtocol {
    private static final String TAG = "WXAccountPluginImpl";


    /**
     * Does nothing and never calls the StatusCallback; the WeChat API is set up lazily on the
     * first login instead.
     */
    @Override
    public void initialize(Activity activity, HashMap<String, Object> extraInfo, StatusCallback callback) {

    }

    @Override
    public void loginAccount(Activity activity, HashMap<String, Object> extraInfo,
                             ResultCallback<AuthorizedAccountInfo> accountInfoResultCallback) {
        LogUtil.d(TAG, "loginAccount(...) called");
        // The activity and callback are passed along; extraInfo is ignored.
        WXAccountImpl.getInstance().login(activity, accountInfoResultCallback);
    }

    @Override
    public void bindAccount(Activity activity, HashMap<String, Object> extraInfo,
                            ResultCallback<AuthorizedAccountInfo> accountInfoResultCallback) {

    }

    @Override
    public void unbindAccount(Activity activity, HashMap<String, Object> extraInfo,
                              ResultCallback<AuthorizedAccountInfo> accountInfoResultCallback) {

    }

    @Override
    public void logoutAccount(Activity activity, HashMap<String, Object> extraInfo,
                              ResultCallback<AuthorizedAccountInfo> accountInfoResultCallback) {

        LogUtil.d(TAG, "logoutAccount(...) called");
        // The callback is never invoked, because WeChat login offers no logout here.
        WXAccountImpl.getInstance().logout();
    }

    @Override
    public void switchAccount(Activity activity, HashMap<String, Object> extraInfo,
                              ResultCallback<AuthorizedAccountInfo> accountInfoResultCallback) {

    }

    /**
     * Keeps no cached account: isNeedRefreshCache is ignored and the callback is never called.
     */
    @Override
    public void retrieveCachedValidAccountInfo(Activity activity, HashMap<String, Object> extraInfo,
                                               boolean isNeedRefreshCache,
                                               ResultCallback<AuthorizedAccountInfo> accountInfoResultCallbackQuick) {
    }


    @Override
    public void onApplicationCreate(Application application) {

    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {

    }
}
