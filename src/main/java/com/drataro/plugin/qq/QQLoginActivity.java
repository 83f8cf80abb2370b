/*
 * Runs one QQ login inside a short-lived activity and reports the outcome through the callback and
 * request object held by the QQLoginPlugin singleton. onCreate builds a Tencent instance from the
 * configured app id, logs out, and starts login with loginListener. The SDK result comes back
 * through onActivityResult, which hands it to that same listener. Each listener branch reports a
 * code, a message and the shared ServerValidateLoginRequest, then finishes the activity.
 * QQLoginPlugin.login must run first, so that the callback invoked here is the caller's and not
 * the plugin's placeholder.
 */
package com.drataro.plugin.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.connect.common.Constants;
import com.tencent.tauth.DefaultUiListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.drataro.commonsdk.utils.Logger;
import com.drataro.commonsdk.utils.SdkConfigManager;
import com.drataro.core.account.AccountError;
import com.drataro.core.bean.request.AccountType;
import com.drataro.core.track.TrackPassportBean;
import com.drataro.core.track.TrackUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QQLoginActivity extends Activity {
    /**
     * Created in onCreate only when an app id is configured and stays null otherwise;
     * onActivityResult checks it before forwarding results.
     */
    private volatile Tencent mTencent;

    /**
     * QQ登录回调
     */
    IUiListener loginListener = new DefaultUiListener() {
        @Override
        public void onComplete(Object o) {
            // The cast and the three getString calls sit inside this try. A result that is not a
            // JSONObject, or one missing any of the three keys, throws and ends in the -1 branch
            // below, with the exception text in the message.
            try {
                JSONObject response = (JSONObject) o;
                if (response.length() == 0){
                    Logger.e("登录响应数据为空");
                    QQLoginPlugin.getInstance().getLoginResultCallback().callback(-1, "响应数据为空", QQLoginPlugin.getInstance().getLoginRequest());
                    QQLoginActivity.this.finish();
                    return;
                } else {
                    Logger.i("qq登录成功:" + response);
                    String token = response.getString("access_token");
                    String expires = response.getString("expires_in");
                    String openId = response.getString("openid");
                    // The SDK session is only updated when all three values are non-empty, but the
                    // token is still copied to the request below either way.
                    if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                        mTencent.setAccessToken(token, expires);
                        mTencent.setOpenId(openId);
                    }
                    // Reports the server-verify login step for the QQ account type before the
                    // caller is notified.
                    TrackUtils.reportPassport(new TrackPassportBean()
                            .setCpsState(TrackUtils.STATE_SERVERVERIFY).setCpsSubEvent(TrackUtils.SUB_EVENT_LOGIN)
                            .setCpsAction(AccountType.TYPE_QQ.getValue()));

                    QQLoginPlugin.getInstance().getLoginRequest().setAccessToken(token);
                    QQLoginPlugin.getInstance().getLoginResultCallback().callback(0, "", QQLoginPlugin.getInstance().getLoginRequest());
                }


            } catch (Throwable e) {
                Logger.e("登录响应数据格式异常:" + e);
                QQLoginPlugin.getInstance().getLoginResultCallback().callback(-1, "响应数据格式异常: " + e, QQLoginPlugin.getInstance().getLoginRequest());
            }

            QQLoginActivity.this.finish();


        }

        @Override
        public void onError(UiError e) {
            super.onError(e);
            Logger.i("QQ登录 onError:" + e.toString());
            QQLoginPlugin.getInstance().getLoginResultCallback().callback(AccountError.QQ_LOGIN_FAILED.getCode(), AccountError.QQ_LOGIN_FAILED.getMessage(), QQLoginPlugin.getInstance().getLoginRequest());
            QQLoginActivity.this.finish();
        }

        @Override
        public void onCancel() {
            super.onCancel();
            Logger.i("QQ登录 onCancel");
            QQLoginPlugin.getInstance().getLoginResultCallback().callback(AccountError.QQ_LOGIN_CANCEL.getCode(), AccountError.QQ_LOGIN_CANCEL.getMessage(), QQLoginPlugin.getInstance().getLoginRequest());
            QQLoginActivity.this.finish();
        }

        @Override
        public void onWarning(int i) {
            super.onWarning(i);
            Logger.i("QQ登录 onWarning:" + i);
            // A warning is reported with the same QQ_LOGIN_FAILED code and message as onError, so
            // the caller cannot tell the two apart.
            QQLoginPlugin.getInstance().getLoginResultCallback().callback(AccountError.QQ_LOGIN_FAILED.getCode(), AccountError.QQ_LOGIN_FAILED.getMessage(), QQLoginPlugin.getInstance().getLoginRequest());
            QQLoginActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appId = SdkConfigManager.getInstance().getSdkConfig().getQq().getAppId();
        if (!TextUtils.isEmpty(appId)) {
            mTencent = Tencent.createInstance(appId, this);
        } else {
            QQLoginPlugin.getInstance().getLoginResultCallback().callback(-1, "appId未配置", QQLoginPlugin.getInstance().getLoginRequest());
            Logger.e("警告：sdk集成了qq登录，但是未配置参数");
        }
        if (null == mTencent) {
            if (!TextUtils.isEmpty(appId)) {
                QQLoginPlugin.getInstance().getLoginResultCallback().callback(-1, "appId参数配置不正确", QQLoginPlugin.getInstance().getLoginRequest());
            }
            Logger.e("警告：sdk集成了qq登录，但是未配置参数");
            finish();
        } else {
            // 先登出，会话无效时再发起登录
            mTencent.logout(this);
            if (!mTencent.isSessionValid()) {
                Map<String,Object> data = new HashMap<>();
                // Asks the SDK to restore landscape only when this activity's requested
                // orientation is exactly SENSOR_LANDSCAPE; a plain SCREEN_ORIENTATION_LANDSCAPE
                // gives false.
                boolean isRestoreLandscape = getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                data.put(Constants.KEY_RESTORE_LANDSCAPE, isRestoreLandscape);
                data.put(Constants.KEY_SCOPE, "all");
                data.put(Constants.KEY_QRCODE, false);
                mTencent.login(this, loginListener, data);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mTencent != null) {
            Logger.i("QQLoginActivity onActivityResultData: " + requestCode + ", " + resultCode);
            // Passes the returned request code, result code and intent to the SDK together with
            // loginListener, which is how the login result reaches the callbacks above.
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
    }


    /**
     * 启动qq登录
     */
    public static void start(Context context) {
        // Starts the activity with no extras: it reads its app id from SdkConfigManager and its
        // callback and request from QQLoginPlugin, not from the intent.
        Intent intent = new Intent(context, QQLoginActivity.class);
        context.startActivity(intent);
    }

}
