/*
 * Stand-in for Aliyun one-key login's PhoneNumberAuthHelper (com.mobile.auth.gatewayauth): one
 * helper per process. getLoginToken answers as after the user agreed on the authorization page:
 * it posts to the main thread a TokenRet JSON with code 600001 (page shown), then one with code
 * 600000 and a token made for this request, to the listener set at that moment; without the
 * app's secret (setAuthSDKInfo) it posts the failure 600017 instead. The environment check answers
 * available; the page settings are accepted and not used, since no page is shown.
 */
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.json.JSONObject;

import java.util.UUID;

public class PhoneNumberAuthHelper {

    private static PhoneNumberAuthHelper sInstance;

    private final Context context;
    private final PnsReporter reporter = new PnsReporter();
    private volatile TokenResultListener listener;
    private volatile String secret = "";

    private PhoneNumberAuthHelper(Context context) {
        this.context = context;
    }

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (sInstance == null) {
            sInstance = new PhoneNumberAuthHelper(context.getApplicationContext());
        }
        sInstance.listener = listener;
        return sInstance;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String secretInfo) {
        secret = secretInfo == null ? "" : secretInfo;
    }

    public boolean checkEnvAvailable() {
        return true;
    }

    /** Carrier of the SIM by its MCC+MNC: CMCC, CUCC, CTCC, or "" when unknown. */
    public String getCurrentCarrierName() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm == null ? null : tm.getSimOperator();
        if (op == null) {
            return "";
        }
        switch (op) {
            case "46000": case "46002": case "46004": case "46007": case "46008":
                return "CMCC";
            case "46001": case "46006": case "46009":
                return "CUCC";
            case "46003": case "46005": case "46011":
                return "CTCC";
            default:
                return "";
        }
    }

    public void getLoginToken(Context context, int timeoutMillis) {
        Handler main = new Handler(Looper.getMainLooper());
        if (secret.isEmpty()) {
            main.post(() -> {
                TokenResultListener l = listener;
                if (l != null) {
                    l.onTokenFailed(ret("600017", "AppID、Appkey解析失败", ""));
                }
            });
            return;
        }
        main.post(deliver(ret("600001", "唤起授权页成功", "")));
        main.post(deliver(ret("600000", "获取token成功", UUID.randomUUID().toString().replace("-", ""))));
    }

    private Runnable deliver(final String ret) {
        return new Runnable() {
            @Override
            public void run() {
                TokenResultListener l = listener;
                if (l != null) {
                    l.onTokenSuccess(ret);
                }
            }
        };
    }

    private static String ret(String code, String msg, String token) {
        return "{\"code\":" + JSONObject.quote(code) + ",\"msg\":" + JSONObject.quote(msg)
                + ",\"token\":" + JSONObject.quote(token) + "}";
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void removePrivacyAuthRegisterViewConfig() {
    }

    public void removePrivacyRegisterXmlConfig() {
    }

    public void userControlAuthPageCancel() {
    }

    public void setAuthPageUseDayLight(boolean useDayLight) {
    }

    public void keepAuthPageLandscapeFullSreen(boolean fullScreen) {
    }

    public void expandAuthPageCheckedScope(boolean expand) {
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }
}
