/*
 * Wraps one private preferences file that is opened afresh from the given context on every call,
 * so any context of the app reads and writes the same values across launches.
 */
package com.drataro.commonsdk.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按 Context 读写公共 SharedPreferences 文件中的 int、long 值
 */
public class CommonSharedPreferences {
    private static final String PREFS_NAME = "walle_common_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    /**
     * apply updates the in-memory value at once, so a following getInt sees it, and writes to disk
     * in the background.
     */
    public static void save(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void save(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /**
     * After removal, reads of the key return the caller's default.
     */
    public static void removeIt(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
