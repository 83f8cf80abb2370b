/*
 * Holds the SDK's channel settings, filled from one JSON document whose top-level sections each
 * feed a group of fields: core settings and service URLs first, then per-provider ids and keys.
 * The single instance is created lazily through a holder class and populated by init, which parses
 * the document and logs a summary. Readers then use the getters, and the volatile fields make
 * values written by init visible to other threads. Two static helpers read values through
 * FFUtils.getMateData and normalize them, independent of the instance state.
 */
package com.dalmevia.kds.core.config;

import android.content.Context;
import android.text.TextUtils;

import com.dalmevia.kds.core.utils.FFUtils;
import com.dalmevia.kds.core.utils.LogUtil;

import org.json.JSONObject;

public class CPSChannelConfig {

    private static final String TAG = "CPSChannelConfig";

    /**
     * Returns the trimmed, lower-cased value, or an empty string when it is null, empty or
     * whitespace only; for example " AbC12 " becomes "abc12".
     */
    public static String getCurrentGameProjectId(Context context) { // 获取当前游戏的 gameId
        String gameId = FFUtils.getMateData(context, "FF_SDK_GAME_ID");
        if (gameId == null || TextUtils.isEmpty(gameId) || TextUtils.isEmpty(gameId.trim())) {
            return "";
        }
        return gameId.trim().toLowerCase();
    }

    /**
     * Falls back to "v1" unless the value is non-blank and starts with v or V. The prefix test
     * runs before trimming, so " v2" yields "v1" while "V2 " yields "v2".
     */
    public static String getCurrentSdkVersionCode(Context context) { // 获取当前 sdk 的版本号
        String versionCode = FFUtils.getMateData(context, "FF_SDK_VERSION_CODE");
        if (versionCode == null || versionCode.isEmpty() || TextUtils.isEmpty(versionCode.trim()) || !versionCode.toLowerCase().startsWith("v")) {
            return "v1";
        }
        return versionCode.trim().toLowerCase();
    }

    /**
     * Fields with an initializer keep these defaults until init sees the matching key; the others
     * stay null, or false, in that case.
     */
    private volatile String gameId; // 游戏ID
    private volatile boolean offlineEnable; // 离线模式是否可用
    private volatile String gameSdkPublicKey = ""; // 游戏公钥
    private volatile boolean debug = false; // 当前环境是否为测试环境
    private volatile int env = 0; // 当前环境值
    private volatile String channel = "unknown";
    private volatile boolean autoBind = true; // 是否需要自动执行绑定

    private volatile String passportUrl; // 通行证服务地址
    private volatile String paymentUrl; // 支付服务地址
    private volatile String douyinPassportUrl; // 抖音的通行证服务地址
    private volatile String douyinPaymentUrl; // 抖音的支付服务地址

    private volatile String wx_appId;
    private volatile String wx_secret;
    private volatile String wx_partnerId;

    private volatile String qq_appId;
    private volatile String qq_appKey;

    private volatile String ali_secret;

    private volatile String dy_clientKey;

    private volatile String toBid_appId;
    private volatile String toBid_rewardId;

    public String getGameId() {
        return gameId;
    }

    public String getGameSdkPublicKey() {
        return gameSdkPublicKey;
    }

    public boolean isOfflineEnable() {
        return offlineEnable;
    }

    public boolean isDebug() {
        return debug;
    }

    public int getEnv() {
        return env;
    }

    public String getChannel() {
        return channel;
    }

    public boolean isAutoBind() {
        return autoBind;
    }

    public String getPassportUrl() {
        return passportUrl;
    }

    public String getPaymentUrl() {
        return paymentUrl;
    }

    public String getDouyinPassportUrl() {
        return douyinPassportUrl;
    }

    public String getDouyinPaymentUrl() {
        return douyinPaymentUrl;
    }

    public String getWx_appId() {
        return wx_appId;
    }

    public String getWx_secret() {
        return wx_secret;
    }

    public String getWx_partnerId() {
        return wx_partnerId;
    }

    public String getQQ_appId() {
        return qq_appId;
    }

    public String getQQ_appKey() {
        return qq_appKey;
    }

    public String getAli_secret() {
        return ali_secret;
    }

    public String getDY_ClientKey() {
        return dy_clientKey;
    }

    public String getToBid_appId() {
        return toBid_appId;
    }

    public String getToBid_rewardId() {
        return toBid_rewardId;
    }

    /**
     * Can be called more than once, and each call only overwrites fields whose keys appear. Values
     * from an earlier call survive when a later document omits them.
     */
    public void init(String json) {
        LogUtil.d(TAG, "init(...) called");
        parseJson(json);
        LogUtil.d(TAG, toString());
    }

    private void parseJson(String json) {
        LogUtil.d(TAG, "parseJson(...) called");
        try {
            // Any parse error jumps to the catch below, so every section after the failing one is
            // skipped while fields already assigned keep their new values. Invalid input can
            // therefore leave a mix of old and new settings.
            JSONObject dataJSON = new JSONObject(json);
            if (dataJSON.has("Cps")) {
                // Reading with optString and then re-parsing accepts the section either as a
                // nested object or as a string holding JSON text, because optString turns an
                // object into its JSON text; a non-object value makes this constructor throw.
                JSONObject ffJSON = new JSONObject(dataJSON.optString("Cps"));
                // optBoolean yields false when the value cannot be read as a boolean, and optInt
                // on the next line falls back to 0 for a non-numeric env.
                if (ffJSON.has("debug")) debug = ffJSON.optBoolean("debug");
                if (ffJSON.has("env")) env = ffJSON.optInt("env", 0);
                if (ffJSON.has("gameId")) gameId = ffJSON.optString("gameId");
                if (ffJSON.has("gameSdkPublicKey")) {
                    gameSdkPublicKey = ffJSON.optString("gameSdkPublicKey", "");
                    // Only a short prefix reaches the log, and only when the value is longer than
                    // 10 characters.
                    if (gameSdkPublicKey != null && gameSdkPublicKey.length() > 10) {
                        LogUtil.d(TAG, "the#" + gameSdkPublicKey.substring(0, 5));
                    }
                }
                if (ffJSON.has("channel")) channel = ffJSON.optString("channel");
                if (ffJSON.has("offlineEnable")) offlineEnable = ffJSON.optBoolean("offlineEnable");
                if (ffJSON.has("autoBind")) autoBind = ffJSON.optBoolean("autoBind");
                if (ffJSON.has("passportUrl")) passportUrl = ffJSON.optString("passportUrl");
                if (ffJSON.has("paymentUrl")) paymentUrl = ffJSON.optString("paymentUrl");
                if (ffJSON.has("douyinPassportUrl")) douyinPassportUrl = ffJSON.optString("douyinPassportUrl");
                if (ffJSON.has("douyinPaymentUrl")) douyinPaymentUrl = ffJSON.optString("douyinPaymentUrl");
            }
            // The provider sections below follow the same pattern: each section is optional, and
            // within it each key is copied only when present.
            if (dataJSON.has("Wechat")) {
                JSONObject json1 = new JSONObject(dataJSON.optString("Wechat"));
                if (json1.has("appId")) wx_appId = json1.optString("appId");
                if (json1.has("secret")) wx_secret = json1.optString("secret");
                if (json1.has("partnerId")) wx_partnerId = json1.optString("partnerId");
            }
            if (dataJSON.has("QQ")) {
                JSONObject qq = new JSONObject(dataJSON.optString("QQ"));
                if (qq.has("appId")) qq_appId = qq.optString("appId");
                if (qq.has("appKey")) qq_appKey = qq.optString("appKey");
            }
            if (dataJSON.has("AliYun")) {
                JSONObject aliyun = new JSONObject(dataJSON.optString("AliYun"));
                if (aliyun.has("secret")) ali_secret = aliyun.optString("secret");
            }
            if (dataJSON.has("DouYin")) {
                JSONObject dy = new JSONObject(dataJSON.optString("DouYin"));
                if (dy.has("clientKey")) dy_clientKey = dy.optString("clientKey");
            }
            if (dataJSON.has("ToBid")) {
                JSONObject toBid = new JSONObject(dataJSON.optString("ToBid"));
                if (toBid.has("appId")) toBid_appId = toBid.optString("appId");
                if (toBid.has("rewardId")) toBid_rewardId = toBid.optString("rewardId");
            }
        } catch (Throwable throwable) {
            LogUtil.e(TAG, "parseJson(...) called with error:" + throwable);
        }
    }

    /**
     * Covers only the core settings and URLs; the provider ids and keys are left out of the text
     * that init logs.
     */
    @Override
    public String toString() {
        return "CPSChannelConfig: [ " +
                "gameId:" + gameId + ", "
                + "autoBind:" + autoBind + ", "
                + "offlineEnable:" + offlineEnable + ", "
                + "debug:" + debug + ", "
                + "env:" + env + ", "
                + "channel:" + channel + ", "
                + "passportUrl:" + passportUrl + ", "
                + "paymentUrl:" + paymentUrl + ", "
                + "douyinPassportUrl:" + douyinPassportUrl + ", "
                + "douyinPaymentUrl:" + douyinPaymentUrl + " ]";
    }

    /**
     * Holder idiom: the JVM initializes this class, and so builds INSTANCE, on the first
     * getInstance call, and class-initialization locking makes that thread-safe without explicit
     * synchronization.
     */
    private static final class FFChannelConfigHolder {
        private static final CPSChannelConfig INSTANCE = new CPSChannelConfig();
    }

    public static CPSChannelConfig getInstance() {
        return CPSChannelConfig.FFChannelConfigHolder.INSTANCE;
    }

    /**
     * Private, so the holder's instance is the only one.
     */
    private CPSChannelConfig() {
        super();
    }
}
