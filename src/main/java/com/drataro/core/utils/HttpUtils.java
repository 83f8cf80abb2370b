/*
 * Wraps ApiUtils posts for SDK requests, adding the ApiConfig device payload under extData to
 * every body. post sends to the given URL and, on success, reports the call's duration to the
 * ThinkingDataPlugin tracker before handing the response on; postContainSign instead appends a
 * CRC32 signature of the body to the URL path. Both reject an empty URL by posting a -1 failure to
 * the main thread.
 */
package com.drataro.core.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.drataro.commonsdk.net.ApiException;
import com.drataro.commonsdk.net.ApiUtils;
import com.drataro.commonsdk.net.HttpCallback;
import com.drataro.commonsdk.utils.Logger;
import com.drataro.commonsdk.utils.SdkConfigManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {

    private static volatile HttpUtils instance;
    /**
     * Bound to the main looper, so the missing-URL failure always reaches the callback on the UI
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HttpUtils() {
        Logger.i("开始初始化ApiUtils");
    }

    public static HttpUtils getInstance() {
        if (instance == null) {
            synchronized (ApiUtils.class) {
                if (instance == null) {
                    instance = new HttpUtils();
                }
            }
        }
        return instance;
    }

    public void post(String url, JSONObject params, HttpCallback<String> callback) {
        if (TextUtils.isEmpty(url)) {
            Logger.i("账号服务器地址未配置");
            if (callback != null) {
                mainHandler.post(() ->
                        callback.onFailure(new ApiException(-1, "服务器地址未配置"))
                );
            }
            return;
        }

        try {
            JSONObject jsonObject = params;
            // Adds extData to the caller's own JSONObject, so the passed params object is changed
            // and any earlier extData is replaced.
            jsonObject.put("extData", ApiConfig.getInstance().toJSON());
            Logger.i("请求路径：" + url);
            Logger.i("请求参数：" + jsonObject);
            long startTime = System.currentTimeMillis();
            ApiUtils.getInstance().post(url, jsonObject, new HttpCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    HashMap<String, Object> trackParams = new HashMap<>();
                    trackParams.put("cps_url", url);
                    trackParams.put("cps_httpstatus", "0");
                    trackParams.put("cps_ret_code", "0");
                    trackParams.put("cps_ret_msg", "");
                    // Elapsed time from just before sending to the success callback; for example,
                    // sent at 1000 ms and answered at 1250 ms gives a cps_cost of 250.
                    long cost = System.currentTimeMillis() - startTime;
                    trackParams.put("cps_cost", String.valueOf(cost));
                    trackParams.put("cps_sdk_version", SdkConfigManager.getInstance().getSdkConfig().getGameConfig().getSdkVersion());
                    PluginManager.getInstance().getTrackPluginByName("ThinkingDataPlugin").track("cps_apicost", trackParams);
                    callback.onSuccess(response);
                }

                @Override
                public void onFailure(ApiException e) {
                    callback.onFailure(e);
                }
            });
        } catch (JSONException e) {
            Logger.i("extData参数解析异常: " + e.getMessage());
        }
    }

    public void postContainSign(String url, Map<String, Object> params, HttpCallback<String> callback) {
        if (TextUtils.isEmpty(url)) {
            Logger.i("账号服务器地址未配置");
            if (callback != null) {
                mainHandler.post(() ->
                        callback.onFailure(new ApiException(-1, "服务器地址未配置"))
                );
            }
            return;
        }
        // Changes the caller's map before it is copied into the JSONObject.
        params.put("extData", ApiConfig.getInstance().toJSON());
        JSONObject jsonObject = new JSONObject(params);
        // The body text is signed after turning org.json's escaped \/ back into /, and the result
        // becomes the last path segment: url + / + signature.
        String sign = url + "/" + SecurityUtils.signCRC32(jsonObject.toString().replace("\\/", "/"));
        Logger.i("请求路径：" + sign);
        Logger.i("请求参数：" + jsonObject);
        ApiUtils.getInstance().post(sign, jsonObject, callback);
    }


}
