/*
 * Static helpers around the app context: the device UUID and network state are delegated, while
 * the manifest meta-data lookup and the JSON flattening catch their own failures, log them, and
 * return an empty value instead of throwing.
 */
package com.drataro.commonsdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.drataro.commonsdk.common.UUIDUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Walle 通用工具类：唯一 id、manifest meta-data、网络状态、JSON 转 Map
 */
public class WalleUtils {

    /**
     * 每次调用都生成新的 id
     */
    public static String generateUniqueId() {
        // A random version 4 UUID in its 36-character hyphenated form, never stored here.
        return UUID.randomUUID().toString();
    }

    /**
     * 读取应用 manifest 中的 meta-data，数字等值转为文本；没有或读取失败时返回空串
     */
    /**
     * 设备 UUID，与 CPS 侧共用同一份保存的值
     */
    public static String getDeviceUUID(Context context) {
        return UUIDUtils.getDeviceUUID(context);
    }

    public static String getMetaData(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the manifest declares none, and a missing key or a null value
            // also falls through to the empty string.
            if (metaData != null && metaData.get(key) != null) {
                // String.valueOf turns a numeric value such as 12 into "12" and a boolean into
                // "true" or "false".
                return String.valueOf(metaData.get(key));
            }
        } catch (Exception e) {
            Logger.w("WalleUtils", "getMetaData(" + key + ") failed: " + e);
        }
        return "";
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetUtils.isNetworkAvailable(context);
    }

    /**
     * JSON 对象文本转为 Map，值一律取其文本（用作 GET 请求的查询参数）；无法解析时返回空 Map
     */
    public static Map<String, Object> jsonToMap(String json) {
        Map<String, Object> map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString gives each value's text, so a number 3 is stored as "3" and a nested
                // object as its JSON text.
                map.put(key, jsonObject.optString(key));
            }
        } catch (JSONException e) {
            Logger.e("WalleUtils", "jsonToMap failed: " + e);
        }
        return map;
    }
}
