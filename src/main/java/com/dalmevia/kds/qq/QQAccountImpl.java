/*
 * Singleton that starts a QQ login by launching QQAccountActivity and relays the outcome to the
 * callback stored at login time. If login has not stored a callback, onLoginFinished only logs the
 * result.
 */
package com.dalmevia.kds.qq;

import android.app.Activity;
import android.content.Intent;

import com.dalmevia.kds.core.config.CPSChannelConfig;
import com.dalmevia.kds.core.utils.LogUtil;
import com.tencent.tauth.Tencent;
import com.drataro.commonsdk.zwcnpros.callbacks.ResultCallback;
import com.drataro.commonsdk.zwcnpros.models.AuthorizedAccountInfo;

public class QQAccountImpl {

    private static final String TAG = "QQAccountImpl";

    private volatile ResultCallback<AuthorizedAccountInfo> loginResultCallback = null;

    public static QQAccountImpl getInstance() {
        return QQAccountImplHolder.__INSTANCE;
    }

    private QQAccountImpl() {
    }

    /**
     * The callback is stored before the activity starts, and each new login replaces the earlier
     * callback; any previous Tencent session is logged out first.
     */
    public void login(Activity act, ResultCallback<AuthorizedAccountInfo> callback) {
        this.loginResultCallback = callback;

        logout(act);
        Intent intent = new Intent().setClass(act, QQAccountActivity.class);
        act.startActivity(intent);
    }

    public void logout(Activity act) {
        LogUtil.d(TAG, "logout(...) called");

        // Any exception from creating the Tencent instance or from logging out is swallowed, so
        // logout never throws to its caller.
        try {
            String mAppid = CPSChannelConfig.getInstance().getQQ_appId();
            Tencent mTencent;
            mTencent = Tencent.createInstance(mAppid, act);
            mTencent.logout(act);
        } catch (Exception e) {
            //ignore
        }
    }

    public void onLoginFinished(int statusCode, String msg, AuthorizedAccountInfo accountInfo) {
        LogUtil.d(TAG, "onLoginFinished(...) called , [ " + statusCode + " , " + msg + " ]");
        if (accountInfo != null) {
            LogUtil.d(TAG, "AuthorizedAccountInfo: [ " + accountInfo.getId() + " , " + accountInfo.getName() + " ]");
        }
        if (loginResultCallback != null) {
            loginResultCallback.callback(statusCode, msg, accountInfo);
        }
    }

    //静态内部类单例（延迟加载）
    private final static class QQAccountImplHolder {
        final static QQAccountImpl __INSTANCE = new QQAccountImpl();
    }
}
