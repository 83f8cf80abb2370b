/*
 * Registers QQ as an account plugin and holds the state that a login shares with QQLoginActivity:
 * the caller's result callback and one reusable ServerValidateLoginRequest. init stamps the
 * request with the QQ account type. login stores the callback and opens the activity. logout
 * clears the QQ session through the Tencent instance built in init.
 */
package com.drataro.plugin.qq;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.tauth.Tencent;
import com.drataro.commonsdk.zwcnpros.callbacks.ResultCallback;
import com.drataro.commonsdk.zwcnpros.callbacks.StatusCallback;
import com.drataro.commonsdk.utils.Logger;
import com.drataro.commonsdk.utils.SdkConfigManager;
import com.drataro.core.base.BaseAccountPlugin;
import com.drataro.core.bean.request.AccountType;
import com.drataro.core.bean.server.ServerValidateLoginRequest;

public class QQLoginPlugin extends BaseAccountPlugin {
    public static final String NAME = "QQLoginPlugin";

    private volatile Activity activity;
    private volatile Tencent mTencent;

    private static QQLoginPlugin instance;

    /**
     * Placeholder until login replaces it. It only logs, so a result that arrives before any login
     * call reaches no caller.
     */
    private ResultCallback<ServerValidateLoginRequest> mCallback = new ResultCallback<ServerValidateLoginRequest>() {
        @Override
        public void callback(int errorCode, String errorMsg, ServerValidateLoginRequest res) {
            Logger.e("QQLoginPlugin兜底回调， 正常不会走到这里");
        }
    };

    /**
     * One request object is reused for every login. init sets its type fields, and the activity
     * overwrites the access token on each successful login.
     */
    private final ServerValidateLoginRequest loginRequest = new ServerValidateLoginRequest();

    private QQLoginPlugin() {

    }

    public static QQLoginPlugin getInstance() {
        if (instance == null) {
            // Double-checked: the lock is taken only while no instance exists, and the second
            // check stops two threads from each creating one.
            synchronized (QQLoginPlugin.class) {
                if (instance == null) {
                    instance = new QQLoginPlugin();
                }
            }
        }
        return instance;
    }

    @Override
    public String myUniqueName() {
        return NAME;
    }

    @Override
    public int myUniqueId() {
        return AccountType.TYPE_QQ.getCode();
    }

    @Override
    public void init(Activity activity) {
        this.activity = activity;
        String appId = SdkConfigManager.getInstance().getSdkConfig().getQq().getAppId();
        if (!TextUtils.isEmpty(appId)) {
            // This instance is used only by logout; the activity builds its own Tencent instance
            // for login.
            mTencent = Tencent.createInstance(appId, activity);
        } else {
            Logger.e("警告：sdk集成了qq登录，但是未配置参数");
        }

        loginRequest.setType(AccountType.TYPE_QQ.getCode());
        loginRequest.setLoginType(AccountType.TYPE_QQ.getValue());
    }

    @Override
    public void login(Activity activity, ResultCallback<ServerValidateLoginRequest> callback) {
        // The callback is stored before the activity starts, because the activity reads it through
        // getLoginResultCallback.
        mCallback = callback;
        QQLoginActivity.start(activity);
    }

    @Override
    public void logout(StatusCallback callback) {
        Logger.i("QQLoginPlugin logout");
        if (mTencent != null) {
            mTencent.logout(activity);
        }
        // Reports success whether or not a Tencent instance was ever created.
        callback.onFinished(true);
    }

    public ResultCallback<ServerValidateLoginRequest> getLoginResultCallback() {
        return mCallback;
    }

    public ServerValidateLoginRequest getLoginRequest() {
        return loginRequest;
    }
}
