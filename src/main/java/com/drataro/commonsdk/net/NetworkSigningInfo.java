/*
 * Holds one request-signing credential (key id, session id, session key, creation timestamp) that
 * round-trips through JSON, and signs requests with HMAC-SHA256. The active credential lives in a
 * static volatile cache and is persisted through SPUtils under one key. cachedSigningInfo writes
 * both places, and getCurrentActiveSigningInfo reads the cache, falling back to SPUtils when it is
 * empty or invalid. sign does not use any instance and takes the session key as an argument.
 */
package com.drataro.commonsdk.net;

import android.content.Context;
import android.text.TextUtils;

import com.drataro.commonsdk.common.DataEncoders;
import com.dalmevia.kds.core.utils.PlainLogger;
import com.drataro.commonsdk.common.StringUtils;
import com.drataro.commonsdk.utils.SPUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class NetworkSigningInfo {

    private static final String SP_KEY = "WSDKNetworkSigningInfoSK";
    private static final String KEY_ID = "keyId";
    private static final String SESSION_ID = "sessionId";
    private static final String SESSION_KEY = "sessionKey";
    private static final String CREATED_TS = "createdTs";

    public static final String CURRENT_KEY_VERSION_ID = "";

    private String keyId = "";
    private String sessionId = "";
    private String sessionKey = "";
    private long createdTs = -1;

    /**
     * Empty input or any parse failure resets every field to its default, leaving the object
     * invalid instead of throwing. Missing fields take "" and -1.
     */
    public NetworkSigningInfo(String jsonStr) {
        try {
            if (StringUtils.isNotNullAndNotEmpty(jsonStr)) {
                JSONObject jsonObj = new JSONObject(jsonStr);
                this.keyId = jsonObj.optString(KEY_ID, "");
                this.sessionId = jsonObj.optString(SESSION_ID, "");
                this.sessionKey = jsonObj.optString(SESSION_KEY, "");
                this.createdTs = jsonObj.optLong(CREATED_TS, -1);
            } else {
                clear();
            }
        } catch (Throwable t) {
            clear();
        }
    }

    /**
     * keyId keeps its empty default here, so isValid returns false for instances built by this
     * constructor.
     */
    public NetworkSigningInfo(String sessionId, String sessionKey, long createdTs) {
        this.sessionId = sessionId;
        this.sessionKey = sessionKey;
        this.createdTs = createdTs;
    }

    private void clear() {
        keyId = "";
        sessionId = "";
        sessionKey = "";
        createdTs = -1;
    }

    public String getKeyId() {
        return keyId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public Long getCreatedTs() {
        return createdTs;
    }

    /**
     * All three strings must be non-empty and createdTs above 1, so the defaults "" and -1 always
     * fail.
     */
    public boolean isValid() {
        return StringUtils.isNotNullAndNotEmpty(this.keyId)
                && StringUtils.isNotNullAndNotEmpty(this.sessionId)
                && StringUtils.isNotNullAndNotEmpty(this.sessionKey)
                && this.createdTs > 1;
    }

    /**
     * Returns "{}" if building the JSON throws.
     */
    public String toJsonString() {
        String jsonStr = "{}";
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put(KEY_ID, keyId);
            jsonObj.put(SESSION_ID, sessionId);
            jsonObj.put(SESSION_KEY, sessionKey);
            jsonObj.put(CREATED_TS, createdTs);
            jsonStr = jsonObj.toString();
        } catch (Throwable ignored) {
        }
        return jsonStr;
    }

    /**
     * In-memory copy of the last credential accepted by cachedSigningInfo; starts null.
     */
    private static volatile NetworkSigningInfo currentActiveSigningInfo = null;

    public static NetworkSigningInfo getCurrentActiveSigningInfo(Context context) {
        // The SPUtils fallback builds a fresh instance on each call without filling the cache. The
        // result can still be invalid, so callers should check isValid.
        if (currentActiveSigningInfo != null && currentActiveSigningInfo.isValid()) {
            return currentActiveSigningInfo;
        }
        // 缓存未命中或无效，从 SP 获取
        return retrieveSigningInfo(context);
    }

    public static void cachedSigningInfo(Context context, NetworkSigningInfo newSigningInfo) {
        // Null or invalid credentials are ignored, leaving both the cache and the stored copy
        // unchanged.
        if (context == null || newSigningInfo == null || !newSigningInfo.isValid()) {
            return;
        }
        currentActiveSigningInfo = newSigningInfo;
        SPUtils.getInstance().putString(SP_KEY + "-v1", newSigningInfo.toJsonString());
    }

    private static NetworkSigningInfo retrieveSigningInfo(Context context) {
        return new NetworkSigningInfo(SPUtils.getInstance().getString(SP_KEY + "-v1"));
    }


    /**
     * @param method      GET/POST/
     * @param urlPath     请求路径
     * @param timestamp   请求时间戳
     * @param payload     请求参数
     * @param sessionKey  sessionKey
     */
    public static String sign(String method, String urlPath, String timestamp, String payload, String sessionKey) {
        // Builds a canonical string of method, urlPath, timestamp and the SHA-256 hex of payload,
        // each followed by a newline. It signs that string with HMAC-SHA256 keyed by the UTF-8
        // session key and returns the Base64 result. For example, a POST to /api/a gives
        // "POST\n/api/a\n" + timestamp + "\n" + hex digest + "\n", with the trailing newline
        // included.
        String base64EncodedSign = "";
        try {
            if (TextUtils.isEmpty(sessionKey)) {
                throw new IllegalArgumentException("invalid secret key");
            }

            // 归一化阶段
            String payloadSha256HexStr = "";
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(payload.getBytes(StandardCharsets.UTF_8));
            payloadSha256HexStr = DataEncoders.bytesToHexString(messageDigest.digest());
            String canonicalRequest = method + "\n"
                    + urlPath + "\n"
                    + timestamp + "\n"
                    + payloadSha256HexStr + "\n";

            Mac mac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secretKeySpec = new SecretKeySpec(sessionKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256");
            mac.init(secretKeySpec);
            byte[] signBytes = mac.doFinal(canonicalRequest.getBytes(StandardCharsets.UTF_8));
            base64EncodedSign = DataEncoders.base64Encode(signBytes);

            PlainLogger.d("base64EncodedSign:" + base64EncodedSign);
        } catch (Throwable thr) {
            // Any failure, including an empty sessionKey or a null payload, returns the Base64
            // encoding of zero bytes instead of throwing.
            base64EncodedSign = DataEncoders.base64Encode("".getBytes(StandardCharsets.UTF_8));
        }
        return base64EncodedSign;
    }
}
