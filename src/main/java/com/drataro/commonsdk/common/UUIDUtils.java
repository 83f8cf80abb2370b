/*
 * Keeps one device id per app install in a preferences file and makes fresh random ids on demand.
 */
package com.drataro.commonsdk.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 设备 UUID（首次生成后保存在 CPS 同一份偏好 com.dalmevia.kds / cps_device_uuid 中）与一次性随机 UUID
 */
public class UUIDUtils {
    private static final String PREFS = "com.dalmevia.kds";
    private static final String KEY = "cps_device_uuid";

    /**
     * Synchronized so two first calls cannot each generate and store a different id; the stored
     * form is 32 hex characters with the dashes stripped.
     */
    public static synchronized String getDeviceUUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = sp.getString(KEY, null);
        if (!StringUtils.isNotNullAndNotEmpty(uuid)) {
            uuid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY, uuid).apply();
        }
        return uuid;
    }

    /**
     * The context is not used; each call returns a new dashed 36-character UUID.
     */
    public static String createTheRandomUUID(Context context) {
        return UUID.randomUUID().toString();
    }
}
