/*
 * Turns a JSON configuration string into an SdkConfig by building a new JsonObject and letting
 * Gson bind it. fromVenusJson picks the path. A null or blank string gets a minimal object holding
 * only policy and terms URLs. Any other text must parse to a JSON object, which convert reshapes,
 * with objectMember enforcing which members must be objects. Input that already holds a GameConfig
 * key, a non-object document, or a required member of the wrong type all end in
 * JsonParseException.
 */
package com.dalmevia.kds.core.utils;

import android.app.Activity;

import com.dalmevia.kds.global.util.PlatformSdkUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.drataro.commonsdk.common.SdkConfig;
import com.drataro.commonsdk.utils.Logger;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Converts Venus platform JSON configuration into walle SdkConfig.
 */
public final class VenusConfigConverter {

    private static final String TAG = "VenusConfigConverter";
    private static final Gson GSON = new Gson();
    /**
     * These top-level keys are not copied verbatim: each is either re-added in another shape
     * further down or dropped.
     */
    private static final Set<String> EXCLUDED_KEYS = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList("Cps", "Wechat", "ToBid", "DouYin"))
    );

    private VenusConfigConverter() {
    }

    public static SdkConfig fromVenusJson(Activity activity, String json) {
        if (json == null || json.trim().isEmpty()) {
            return convert(activity);
        }
        // Malformed text makes Gson throw JsonSyntaxException, a JsonParseException subclass. A
        // valid non-object such as an array fails in requireObject.
        return convert(activity, requireObject(GSON.fromJson(json, JsonElement.class)));
    }

    private static SdkConfig convert(Activity activity) {
        JsonObject converted = new JsonObject();
        JsonObject gameConfig = new JsonObject();
        gameConfig.addProperty("policyUrl", PlatformSdkUtil.getUrlStringValue(activity, "URL_POLICY_CN", ""));
        gameConfig.addProperty("termsUrl", PlatformSdkUtil.getUrlStringValue(activity, "URL_TERMS_CN", ""));
        converted.add("GameConfig", gameConfig);
        Logger.i(TAG, "convert result: " + converted);
        return GSON.fromJson(converted, SdkConfig.class);
    }

    private static SdkConfig convert(Activity activity, JsonObject zwConfig) {
        Logger.d(TAG, "start convert zwConfig: " + zwConfig.toString());
        // A GameConfig key marks input already in the target shape, and this path refuses it.
        if (zwConfig.has("GameConfig")) {
            throw new JsonParseException("Use parseCompatible for Walle configuration");
        }

        JsonObject converted = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : zwConfig.entrySet()) {
            String key = entry.getKey();
            if (EXCLUDED_KEYS.contains(key)) {
                continue;
            }
            // Values are added by reference, not deep-copied, so converted and zwConfig share the
            // same child elements.
            converted.add(key, entry.getValue());
        }

        JsonObject cps = objectMember(zwConfig, "Cps", true);
        JsonObject gameConfig = new JsonObject();
        if (cps != null) {
            for (String key : new String[]{"gameId", "debug", "passportUrl", "paymentUrl",
                    "channel"}) {
                if (cps.has(key)) {
                    gameConfig.add(key, cps.get(key));
                }
            }
            // cps.get returns null for a missing member and add stores that as JsonNull, so a
            // missing passportUrl or gameSdkPublicKey still produces the key with a null value.
            gameConfig.add("trackingUrl", cps.get("passportUrl"));
            // pubKey, GameConfig and the appId object are added after the copy loop, so they
            // replace any same-named top-level value copied from the input.
            converted.add("pubKey", cps.get("gameSdkPublicKey"));
        }
        // If this returns null, addProperty stores JsonNull, so subChannel is present with a null
        // value rather than absent.
        String subChannel = FFUtils.getMateData(activity, "TouTiaoChannel");
        gameConfig.addProperty("subChannel", subChannel);
        gameConfig.addProperty("policyUrl", PlatformSdkUtil.getUrlStringValue(activity, "URL_POLICY_CN", ""));
        gameConfig.addProperty("termsUrl", PlatformSdkUtil.getUrlStringValue(activity, "URL_TERMS_CN", ""));
        converted.add("GameConfig", gameConfig);

        JsonObject wechat = objectMember(zwConfig, "Wechat", false);
        if (wechat != null) {
            // Re-added under a key whose letter case differs from the input key.
            converted.add("WeChat", wechat);
        }

        JsonObject toBid = objectMember(zwConfig, "ToBid", false);
        if (toBid != null) {
            // Copies into a fresh object so adding placementId does not alter the parsed input
            // tree. Example: {"rewardId":"r1"} becomes {"rewardId":"r1","placementId":"r1"}; an
            // existing placementId is left alone.
            JsonObject copiedToBid = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : toBid.entrySet()) {
                copiedToBid.add(entry.getKey(), entry.getValue());
            }
            if (!copiedToBid.has("placementId") && copiedToBid.has("rewardId")) {
                copiedToBid.add("placementId", copiedToBid.get("rewardId"));
            }
            converted.add("ToBid", copiedToBid);
        }

        String appId = FFUtils.getMateData(activity, "TouTiaoAppId");
        JsonObject juLiang = new JsonObject();
        juLiang.addProperty("appId", appId);
        converted.add("JuLiang", juLiang);

        Logger.i(TAG, "convert result: " + converted);
        return GSON.fromJson(converted, SdkConfig.class);
    }

    private static JsonObject requireObject(JsonElement element) {
        if (element == null || !element.isJsonObject()) {
            throw new JsonParseException("Configuration must be a JSON object");
        }
        return element.getAsJsonObject();
    }

    /**
     * Missing and JSON null count the same: an exception when required, otherwise null. A present
     * non-object value throws either way.
     */
    private static JsonObject objectMember(JsonObject parent, String key, boolean required) {
        JsonElement element = parent.get(key);
        if (element == null || element.isJsonNull()) {
            if (required) {
                throw new JsonParseException(key + " must be a JSON object");
            }
            return null;
        }
        if (!element.isJsonObject()) {
            throw new JsonParseException(key + " must be a JSON object");
        }
        return element.getAsJsonObject();
    }
}
