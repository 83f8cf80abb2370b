/*
 * Sends JSON POST requests over two OkHttp clients with the same timeouts: signedClient runs
 * HeaderInterceptor on every request, plainClient does not. initSigningSessionKeyAsync writes game
 * id, channel id and public key into the shared SdkConfig before its own signed request, then
 * caches the returned session and hands it to ApiUtils, which the signed requests read afterwards.
 * The synchronous methods hand back the raw OkHttp Response, which the caller closes;
 * doPostRequestAsync reports through NetworkRequestCallback on OkHttp's thread.
 */
package com.drataro.commonsdk.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.drataro.commonsdk.common.SdkConfig;
import com.drataro.commonsdk.common.UUIDUtils;
import com.drataro.commonsdk.net.ApiUtils;
import com.drataro.commonsdk.net.NetworkSigningInfo;
import com.drataro.commonsdk.net.interceptor.HeaderInterceptor;
import com.drataro.commonsdk.zwcnpros.callbacks.StatusCallback;
import com.drataro.commonsdk.utils.Logger;
import com.drataro.commonsdk.utils.SdkConfigManager;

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

import org.json.JSONObject;

/**
 * CPS 的 JSON POST 请求。带签名的请求经 HeaderInterceptor 加上 X-SDK-* 头（会话取自 ApiUtils），
 * WithoutHeaders 的请求原样发送。initSigningSessionKeyAsync 向服务端 auth/bootstrap 申请签名会话。
 */
public class NetworkRequests {
    /**
     * No charset is given, so OkHttp encodes the body string as UTF-8.
     */
    private static final MediaType JSON = MediaType.get("application/json");
    /**
     * Used only to deliver initSigningSessionKeyAsync results on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Both clients are built once at class load and reused; the timeouts come from ApiUtils in
     * seconds.
     */
    private static final OkHttpClient signedClient = builder().addInterceptor(new HeaderInterceptor()).build();
    private static final OkHttpClient plainClient = builder().build();

    private static OkHttpClient.Builder builder() {
        return new OkHttpClient.Builder()
                .connectTimeout(ApiUtils.CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(ApiUtils.READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(ApiUtils.WRITE_TIMEOUT, TimeUnit.SECONDS);
    }

    /**
     * A malformed url makes Request.Builder throw IllegalArgumentException here, before any
     * network work.
     */
    private static Request post(String url, String json) {
        return new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
    }

    /**
     * 申请签名会话：HeaderInterceptor 的 AppId/ChannelId/公钥取自 SdkConfig，这里先写入；
     * 应答 data 含 sessionId、sessionKey、keyId、timestamp，有效时保存并交给 ApiUtils。结果在主线程回调。
     */
    public static void initSigningSessionKeyAsync(Context context, String url, String gameId, String channelId,
                                                  String publicKey, StatusCallback callback) {
        Call call;
        try {
            // The config is written before the call is built because the interceptor reads these
            // values when the request runs.
            SdkConfig config = SdkConfigManager.getInstance().getSdkConfig();
            config.getGameConfig().setGameId(gameId);
            config.getGameConfig().setChannelId(channelId);
            config.setPubKey(publicKey);
            // The body carries only the persisted device UUID.
            JSONObject body = new JSONObject().put("deviceId", UUIDUtils.getDeviceUUID(context));
            call = signedClient.newCall(post(url, body.toString()));
        } catch (Throwable e) {
            Logger.e("initSigningSessionKeyAsync: " + e);
            mainHandler.post(() -> callback.onFinished(false));
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.e("initSigningSessionKeyAsync failed: " + e);
                mainHandler.post(() -> callback.onFinished(false));
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean success = false;
                try (ResponseBody responseBody = response.body()) {
                    // A missing or empty body makes the JSONObject constructor throw, which lands
                    // in the catch and leaves success false.
                    JSONObject result = new JSONObject(responseBody != null ? responseBody.string() : "");
                    JSONObject data = result.optJSONObject("data");
                    // Success needs all three: a 2xx status, a code of 0 (a missing code counts as
                    // -1) and a data object.
                    if (response.isSuccessful() && result.optInt("code", -1) == 0 && data != null) {
                        NetworkSigningInfo info = new NetworkSigningInfo(
                                new JSONObject(data.toString()).put("createdTs", data.optLong("timestamp")).toString());
                        // Only a session that passes isValid is cached and made current in
                        // ApiUtils; otherwise the callback still receives false.
                        if (info.isValid()) {
                            NetworkSigningInfo.cachedSigningInfo(context, info);
                            ApiUtils.updateSession(info.getSessionId(), info.getSessionKey());
                            success = true;
                        }
                    }
                } catch (Throwable e) {
                    Logger.e("initSigningSessionKeyAsync parse error: " + e);
                }
                // Copied into a final local because the lambda cannot capture the reassigned
                // success.
                final boolean finished = success;
                mainHandler.post(() -> callback.onFinished(finished));
            }
        });
    }

    /**
     * Blocks the calling thread, so Android throws NetworkOnMainThreadException if it is called on
     * the main thread; the context is not used.
     */
    public static Response doPostRequestReturnedResponse(Context context, String url, String json) throws IOException {
        return signedClient.newCall(post(url, json)).execute();
    }

    /**
     * Same as the signed variant but skips HeaderInterceptor, so no X-SDK-* headers are added.
     */
    public static Response doPostRequestWithoutHeadersReturnedResponse(Context context, String url, String json) throws IOException {
        return plainClient.newCall(post(url, json)).execute();
    }

    /**
     * 签名 POST，回调在网络线程：2xx 为 (0, "", 应答体)，其他状态为 (状态码, 状态说明, 应答体)，未完成为 (-1, 异常, "")
     */
    public static void doPostRequestAsync(Context context, String url, String json, NetworkRequestCallback callback) {
        signedClient.newCall(post(url, json)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Timeouts, refused connections and cancelled calls arrive here.
                callback.onFinished(-1, String.valueOf(e), "");
            }

            @Override
            public void onResponse(Call call, Response response) {
                String data;
                // The body is read fully and closed before any callback, so the connection is
                // released even if the callback throws.
                try (ResponseBody body = response.body()) {
                    data = body != null ? body.string() : "";
                } catch (IOException e) {
                    callback.onFinished(-1, String.valueOf(e), "");
                    return;
                }
                // Non-2xx statuses still pass the body, so callers can parse a server error; e.g.
                // a 500 gives (500, status text, body).
                if (response.isSuccessful()) {
                    callback.onFinished(0, "", data);
                } else {
                    callback.onFinished(response.code(), response.message(), data);
                }
            }
        });
    }
}
