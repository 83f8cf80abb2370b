/*
 * Runs a QQ login through the Tencent SDK in a short-lived activity and passes the result to the
 * QQAccountImpl singleton. onCreate builds the Tencent instance and starts the login, and the SDK
 * answers through onActivityResult, which routes the data to loginListener. The BaseUiListener
 * base class rejects empty or malformed responses, lets the subclass build an
 * AuthorizedAccountInfo from the token and openid, and finishes the activity on every callback
 * outcome.
 */
package com.dalmevia.kds.qq;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalmevia.kds.core.FFType;
import com.dalmevia.kds.core.config.CPSChannelConfig;
import com.dalmevia.kds.core.utils.LogUtil;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.DefaultUiListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.drataro.commonsdk.zwcnpros.models.AuthorizedAccountInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class QQAccountActivity extends Activity {

    private static final String TAG = "QQAccountActivity";

    private volatile Activity mActivity;
    private volatile Tencent mTencent;

    /**
     * Filled in by loginListener and handed to QQAccountImpl even when parsing fails part way, so
     * in that case it may hold only some of its fields.
     */
    public AuthorizedAccountInfo authorizedAccountInfo = new AuthorizedAccountInfo(FFType.TYPE_QQ);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = QQAccountActivity.this;

        initializeTencentInstance();
        //do login
        doLogin();
    }

    /**
     * 初始化 Tencent 对象
     */
    public void initializeTencentInstance() {
        LogUtil.d(TAG, "initializeTencentInstance() called");
        mTencent = Tencent.createInstance(CPSChannelConfig.getInstance().getQQ_appId(), QQAccountActivity.this);
    }

    /**
     * 登录
     */
    public void doLogin() {
        LogUtil.d(TAG, "doLogin() called");
        if (mTencent != null) {
            // When the Tencent session is still valid, no login starts, and nothing finishes the
            // activity or reports to QQAccountImpl.
            if (!mTencent.isSessionValid()) {
                HashMap<String, Object> loginParams = new HashMap<>();
                // The landscape restore flag is sent only when this activity requested sensor
                // landscape; for any other orientation no such flag is sent.
                if (mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                    loginParams.put(Constants.KEY_RESTORE_LANDSCAPE, true);
                }
                //scope：请求所有权限
                loginParams.put(Constants.KEY_SCOPE, "all");

                //不使用二维码登录
                loginParams.put(Constants.KEY_QRCODE, false);

                mTencent.login(mActivity, loginListener, loginParams);
            }
        }
    }

    /**
     * 注销
     */
    public void logout() {
        if (mActivity != null && mTencent != null) {
            mTencent.logout(mActivity);
        }
    }

    /**
     * 监听器
     */
    IUiListener loginListener = new BaseUiListener() {
        // getString throws when access_token, expires_in or openid is missing, which ends in the
        // catch; empty values skip setting the token but are still reported as success.
        @Override
        protected void doComplete(JSONObject jsonObject) {
            LogUtil.d(TAG, "BaseUiListener.doComplete(...) called with jsonObject:" + jsonObject);
            try {
                String token = jsonObject.getString("access_token");
                String expires = jsonObject.getString("expires_in");
                String openId = jsonObject.getString("openid");
                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                    mTencent.setAccessToken(token, expires);
                    mTencent.setOpenId(openId);
                }

                authorizedAccountInfo.setAvatar("avatar");//TODO >>>>>>>>>>>>>>>>>>后期要获取用户的信息
                authorizedAccountInfo.setName("nickname");//TODO >>>>>>>>>>>>>>>>>>后期要获取用户的信息
                authorizedAccountInfo.setId(openId);
                authorizedAccountInfo.setToken(token);
                authorizedAccountInfo.setType(FFType.TYPE_QQ);

                QQAccountImpl.getInstance().onLoginFinished(0, "success", authorizedAccountInfo);
            } catch (Exception e) {
                LogUtil.e(TAG, "LoginListener.doComplete() called with error:" + e);
                // The status sent here is the exception's hash code, so it varies from failure to
                // failure instead of being a fixed error code.
                QQAccountImpl.getInstance().onLoginFinished(e.hashCode(), e.getMessage(), authorizedAccountInfo);
            }
        }

    };


    private class BaseUiListener extends DefaultUiListener {
        @Override
        public void onComplete(Object response) {
            LogUtil.d(TAG, "BaseUiListener.onComplete(...) called");
            // A null, empty or non-JSONObject response is reported to QQAccountImpl as a failure
            // and then finishes the activity.
            if (response == null) {
                LogUtil.e(TAG, "登录响应数据为null");
                QQAccountImpl.getInstance().onLoginFinished(-1, "登录响应数据为null", new AuthorizedAccountInfo(FFType.TYPE_QQ));
                mActivity.finish();
                return;
            }
            try {
                JSONObject jsonResponse = (JSONObject) response;
                if (jsonResponse.length() == 0) {
                    LogUtil.e(TAG, "登录响应数据为空");
                    QQAccountImpl.getInstance().onLoginFinished(-1, "登录响应数据为空", new AuthorizedAccountInfo(FFType.TYPE_QQ));
                    mActivity.finish();
                    return;
                }
            } catch (Throwable t) {
                LogUtil.e(TAG, "登录响应数据格式异常:" + t);
                QQAccountImpl.getInstance().onLoginFinished(-1, "登录响应数据格式异常:" + t, new AuthorizedAccountInfo(FFType.TYPE_QQ));
                mActivity.finish();
                return;
            }
            LogUtil.d(TAG, "BaseUiListener.onComplete(...) called with responseObject:" + response);
            // doComplete runs before finish, so the subclass reports to QQAccountImpl while this
            // activity is still open.
            doComplete((JSONObject) response);
            mActivity.finish();
        }

        protected void doComplete(JSONObject values) {
            LogUtil.d(TAG, "BaseUiListener.doComplete() called");
        }

        @Override
        public void onError(UiError e) {
            LogUtil.e(TAG, "BaseUiListener.onError(...) called with " + e);
            // On error a fresh AuthorizedAccountInfo is sent instead of the shared field, together
            // with the SDK's error code and message.
            QQAccountImpl.getInstance().onLoginFinished(e.errorCode, e.errorMessage, new AuthorizedAccountInfo(FFType.TYPE_QQ));
            mActivity.finish();
        }

        /**
         * A cancel is reported to QQAccountImpl as a failure and finishes the activity.
         */
        @Override
        public void onCancel() {
            LogUtil.w(TAG, "BaseUiListener.onCancel() called");
            QQAccountImpl.getInstance().onLoginFinished(-1, "cancel", new AuthorizedAccountInfo(FFType.TYPE_QQ));
            mActivity.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d(TAG, "onActivityResult(...) called with [ " + requestCode + " , " + resultCode + " , " + data + " ]");
        if (mTencent != null) {
            LogUtil.d(TAG, "calling Tencent.onActivityResultData(...)");
            // Without this hand-off the SDK's login result never reaches loginListener, because
            // the login UI returns its result through this activity.
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
    }

}
