/*
 * Shares one OkHttpClient, with 10-second connect, read and write timeouts and a
 * HeaderInterceptor, across two request styles. post enqueues a JSON POST and delivers every
 * outcome to an HttpCallback on the main thread through mainHandler. get blocks for a GET and
 * returns a JSONObject that is empty on any failure. A process-wide session id and key sit in
 * static volatile fields, set together by updateSession.
 */
package com.drataro.commonsdk.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.drataro.commonsdk.net.interceptor.HeaderInterceptor;
import com.drataro.commonsdk.utils.AppUtils;
import com.drataro.commonsdk.utils.Logger;
import com.drataro.commonsdk.utils.NetUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * java使用okHttp发送post，get请求
 * get：url对应一个资源的标识，getUrl用于获得资源，调用一次和调用n次一样
 * post：url对应一个资源的接收者，postUtl传递该资源的信息，会创建资源，每调用一次都会创建新的资源
 * 注意：使用完Response，要调用response.body.close()
 */
public class  ApiUtils {
    private final OkHttpClient client;
    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built instance.
     */
    private static volatile ApiUtils instance;
    // 使用主线程 Handler 处理回调逻辑
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static volatile String SESSION_ID = "";
    private static volatile String SESSION_KEY = "";
    public static final int MAX_RETRY_COUNT = 10;
    public static final int CONNECT_TIMEOUT = 10;
    public static final int READ_TIMEOUT = 10;
    public static final int WRITE_TIMEOUT = 10;

    private ApiUtils() {
        Logger.i("");
        client = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(new HeaderInterceptor())
                .build();
    }

    // 使用单例模式确保只创建一个OkHttpClient实例
    public static ApiUtils getInstance() {
        // The check inside the lock stops two threads that both saw null from each building a
        // client.
        if (instance == null) {
            synchronized (ApiUtils.class) {
                if (instance == null) {
                    instance = new ApiUtils();
                }
            }
        }
        return instance;
    }

    /**
     * A null argument is stored as an empty string. The getters read without the lock, so a reader
     * racing an update can see the new id with the old key.
     */
    public synchronized static void updateSession(String sessionId, String sessionKey) {
        SESSION_ID = sessionId != null ? sessionId : "";
        SESSION_KEY = sessionKey != null ? sessionKey : "";
    }

    public static String getSessionId() {
        return SESSION_ID;
    }

    public static String getSessionKey() {
        return SESSION_KEY;
    }

    public void post(String url, JSONObject body, HttpCallback<String> callback) {
        // A null body is sent as an empty JSON object.
        if (body == null) {
            body = new JSONObject();
        }
        MediaType json = MediaType.get("application/json");
        RequestBody requestBody = RequestBody.create(json, body.toString());

        try {
            // With no network the request is never built, and the callback gets code -1 on the
            // main thread.
            if (!NetUtils.isNetworkAvailable(AppUtils.getApp())){
                if (callback != null) {
                    mainHandler.post(() -> callback.onFailure(new ApiException(-1, "当前网络异常，请检查网络")));
                }
                return;
            }

            Request request = new Request.Builder()
                    .url(url).post(requestBody)
                    .build();
            // OkHttp calls back on its own threads, so each result is re-posted to mainHandler.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (callback != null) {
                        mainHandler.post(() -> callback.onFailure(new ApiException(-1, "" + e.getMessage())));
                    }
                }
                @Override
                public void onResponse(Call call, Response response) {
                    if (callback == null) {
                        Logger.e("HttpCallback为空，不进行回调");
                        return;
                    }
                    try {
                        ResponseBody responseBodyObj = response.body();
                        // string() reads the whole body and closes it. A missing body becomes "",
                        // which fails parsing on a success status.
                        final String responseBody = responseBodyObj != null ? responseBodyObj.string() : "";
                        Logger.i("" + responseBody + " ------ " + Thread.currentThread().getId());
                        // Non-2xx statuses report the HTTP code and reason message; the body is
                        // only logged.
                        if (!response.isSuccessful()) {
                            mainHandler.post(() -> callback.onFailure(new ApiException(response.code(), "" + response.message())));
                        } else {
                            // A body that is not a JSON object throws and is reported by the catch
                            // below with code -1. On success the caller gets the object
                            // re-serialized as a string.
                            final JSONObject responseJsonData = new JSONObject(responseBody);
                            mainHandler.post(() -> callback.onSuccess(responseJsonData.toString()));
                        }
                    } catch (Exception e) {
                        mainHandler.post(() -> callback.onFailure(new ApiException(-1, "" + e.getMessage())));
                    }
                }
            });
        } catch (Exception e) {
            // Reached when building the request throws, for example on a malformed URL, and
            // reported with code -1.
            Logger.e("" + e.getMessage());
            if (callback != null) {
                mainHandler.post(() -> callback.onFailure(new ApiException(-1, "")));
            }
        }
    }

    /**
     * Blocks until a response or a timeout, so call it off the main thread. An empty URL, non-2xx
     * status, unparsable body or I/O error each yield a new empty JSONObject.
     */
    public JSONObject get(String url) {
        if (TextUtils.isEmpty(url)){
            Logger.i("服务器地址未配置");
            return new JSONObject();
        }
        Request request = new Request.Builder()
                .url(url).build();
        // Closes the response on every path, including the early returns.
        try (Response response = client.newCall(request).execute()) {
            ResponseBody bodyObj = response.body();
            final String responseBody = bodyObj != null ? bodyObj.string() : "";
            if (!response.isSuccessful()) {
                Logger.e("error code: " + response.code() + ", " + response.message() + ", " + responseBody);
                return new JSONObject();
            } else {
                try {
                    return new JSONObject(responseBody);
                } catch (JSONException e) {
                    Logger.e("" + e.getMessage());
                    return new JSONObject();
                }
            }
        } catch (IOException e) {
            Logger.e("" + e.getMessage());
            return new JSONObject();
        }
    }
}
