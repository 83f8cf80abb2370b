/*
 * Stand-in for the QQ SDK's Tencent (com.tencent.tauth): one session per app id. login answers as
 * after the user agreed: it posts to the main thread the result a login activity would return
 * (request code Constants.REQUEST_LOGIN, RESULT_OK, the response JSON in the Intent) to
 * onActivityResultData, which gives the listener {ret, openid, access_token, expires_in}. The
 * openid is fixed per app id and device; the access token is new for every login.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.connect.common.Constants;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

public class Tencent {

    private static final String KEY_RESPONSE = "key_response";
    /** Token lifetime in seconds that login answers with (90 days). */
    private static final long EXPIRES_IN = 7776000L;

    private static Tencent sInstance;

    private final String appId;
    private final String openIdOfDevice;
    private String accessToken;
    private String openId;
    private long expiresAtMillis;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        this.openIdOfDevice = hex(UUID.nameUUIDFromBytes((appId + ":" + androidId).getBytes(StandardCharsets.UTF_8)));
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        if (TextUtils.isEmpty(appId)) {
            return null;
        }
        if (sInstance == null || !sInstance.appId.equals(appId)) {
            sInstance = new Tencent(appId, context.getApplicationContext());
        }
        return sInstance;
    }

    public synchronized boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expiresAtMillis;
    }

    public synchronized void setAccessToken(String token, String expiresInSeconds) {
        accessToken = token;
        expiresAtMillis = System.currentTimeMillis() + Long.parseLong(expiresInSeconds) * 1000L;
    }

    public synchronized void setOpenId(String openId) {
        this.openId = openId;
    }

    public synchronized void logout(Context context) {
        accessToken = null;
        openId = null;
        expiresAtMillis = 0L;
    }

    public int login(Activity activity, final IUiListener listener, Map<String, Object> params) {
        final Intent data = new Intent();
        try {
            JSONObject response = new JSONObject()
                    .put("ret", 0)
                    .put("openid", openIdOfDevice)
                    .put("access_token", hex(UUID.randomUUID()))
                    .put("expires_in", String.valueOf(EXPIRES_IN));
            data.putExtra(KEY_RESPONSE, response.toString());
        } catch (Exception e) {
            return -1;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onActivityResultData(Constants.REQUEST_LOGIN, Activity.RESULT_OK, data, listener);
            }
        });
        return 0;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != Constants.REQUEST_LOGIN || listener == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
            return true;
        }
        String response = data == null ? null : data.getStringExtra(KEY_RESPONSE);
        JSONObject json;
        try {
            json = new JSONObject(response);
        } catch (Exception e) {
            listener.onError(new UiError(-4, "login response is not JSON", response));
            return true;
        }
        listener.onComplete(json);
        return true;
    }

    private static String hex(UUID uuid) {
        return uuid.toString().replace("-", "").toUpperCase();
    }
}
