/*
 * Wraps NetworkRequests for JSON POST calls. There are two blocking variants, one calling the
 * library's WithoutHeaders method and one its plain method, plus an asynchronous variant that
 * first merges caller data into FFAppData.toJSON(). The blocking calls store the last URL, HTTP
 * status and elapsed milliseconds in shared static volatile fields; with concurrent requests,
 * those fields describe whichever call wrote last. Failures never escape: the blocking methods
 * return null and the async one reports through its callback.
 */
package com.dalmevia.kds.core.utils;

import android.content.Context;

import com.dalmevia.kds.core.data.FFAppData;
import com.dalmevia.kds.platform.CpsSdk;
import com.drataro.commonsdk.network.NetworkRequestCallback;
import com.drataro.commonsdk.network.NetworkRequests;

import java.util.Map;
import java.util.Set;

import okhttp3.Response;

import org.json.JSONObject;

public class OkHttpUtils {

    private static final String TAG = "OkHttpUtils#";
    /**
     * Written by both sync methods: url at the start, then http_status and cost once the request
     * returns. A status of "-1" means no Response object came back.
     */
    public static volatile String url;
    public static volatile String http_status;
    public static volatile String cost;

    /**
     * 同步发送不带请求头的 POST 请求，返回响应体，失败时返回 null
     */
    public static String syncPostRequestWithoutHeaders(String url, JSONObject json) {
        LogUtil.d(TAG, "syncPostRequestWithoutHeaders(...) called with [ url:" + url + " , json:" + json + " ]");

        // Timing starts here, so cost covers the context lookup and the whole request; for
        // example, start 1000 and finish 1350 stores "350".
        long start = System.currentTimeMillis();
        OkHttpUtils.url = url;
        String result = null;
        try {
            Context context = ActivityUtil.getInstance().getAct();
            // When ActivityUtil has no activity, the application held by CpsSdk is used instead.
            if (context == null) {
                context = CpsSdk.mApplication;
            }
            Response response = NetworkRequests.doPostRequestWithoutHeadersReturnedResponse(context, url, json.toString());
            if (null != response) {
                LogUtil.d(TAG, "ResponseCode(" + url + ") == " + response.code());
                OkHttpUtils.http_status = String.valueOf(response.code());
            } else {
                OkHttpUtils.http_status = String.valueOf(-1);
            }
            OkHttpUtils.cost = String.valueOf(System.currentTimeMillis() - start);
            // The body is read only for a 2xx response. string() consumes the body, so it is read
            // exactly once and the text is kept in result.
            if (null != response && response.isSuccessful() && null != response.body()) {
                result = response.body().string();
                LogUtil.d(TAG, "isSuccessful(" + url + ") => " + result);
            } else {
                LogUtil.e(TAG, "failed(" + url + ") => " + response);
                if (null != response && null != response.body()) {
                    response.close();
                }
            }

        } catch (Throwable e) {
            // Catching Throwable covers a null json as well, so every error becomes a null return;
            // http_status and cost may still hold the previous request's values.
            LogUtil.e(TAG, "syncPostRequestWithoutHeaders(...) executed with error " + e);
        }
        return result;
    }


    /**
     * Same flow as syncPostRequestWithoutHeaders, but the request goes through
     * doPostRequestReturnedResponse.
     */
    public static String syncPostRequest(String url, JSONObject json) {
        LogUtil.d(TAG, "syncPostRequest(...) called with [ url:" + url + " , json:" + json + " ]");
        long start = System.currentTimeMillis();
        OkHttpUtils.url = url;
        String result = null;
        try {
            Context context = ActivityUtil.getInstance().getAct();
            if (context == null) {
                context = CpsSdk.mApplication;
            }
            Response response = NetworkRequests.doPostRequestReturnedResponse(context, url, json.toString());
            if (null != response) {
                LogUtil.d(TAG, "ResponseCode(" + url + ") == " + response.code());
                OkHttpUtils.http_status = String.valueOf(response.code());
            } else {
                OkHttpUtils.http_status = String.valueOf(-1);
            }
            OkHttpUtils.cost = String.valueOf(System.currentTimeMillis() - start);
            if (null != response && response.isSuccessful() && null != response.body()) {
                result = response.body().string();
                LogUtil.d(TAG, "isSuccessful(" + url + ") => " + result);
            } else {
                LogUtil.e(TAG, "failed(" + url + ") => " + response);
                if (null != response && null != response.body()) {
                    response.close();
                }
            }

        } catch (Throwable e) {
            LogUtil.e(TAG, "syncPostRequest(...) executed with error " + e);
        }
        return result;
    }


    public static void asyncPostRequest(final Context context, final String url, final Map<String, Object> requestMapData, final NetworkRequestCallback callback) {
        LogUtil.d(TAG, "asyncPostRequest(...) called with requestMapData: " + requestMapData);

        try {

            NetworkRequests.doPostRequestAsync(context, url, getPostJsonData(requestMapData).toString(), callback);

        } catch (Throwable e) {
            // Errors while building the payload or starting the request reach the caller as
            // onFinished with code -1 and the exception text.
            callback.onFinished(-1, String.valueOf(e), "");
        }
    }

    /**
     * 把传进来的数据和应用数据拼装到一起
     */
    public static JSONObject getPostJsonData(Map<String, Object> requestMapData) {
        // Starts from the app data and overlays each map entry, so a caller key equal to an
        // app-data key replaces that value. Entries whose put throws, such as a NaN Double, are
        // skipped silently.
        JSONObject result = FFAppData.toJSON();
        if (null != requestMapData) {
            Set<String> keySet = requestMapData.keySet();
            for (String key : keySet) {
                try {

                    result.put(key, requestMapData.get(key));

                } catch (Throwable ignored) {
                }

            }
        }
        return result;
    }
}
