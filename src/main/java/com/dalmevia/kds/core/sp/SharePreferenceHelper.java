/*
 * Static access to the SDK's own preferences file (consent flags, MSA device ids and the like).
 * init must run first, with any Context; later calls to init keep the first file.
 */
package com.dalmevia.kds.core.sp;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceHelper {

    private static final String SHARE_PREF_NAME = "cmp_commons_data_save";

    private static volatile SharedPreferences sp;

    public static void init(Context context) {
        if (sp == null) {
            sp = context.getApplicationContext().getSharedPreferences(SHARE_PREF_NAME, Context.MODE_PRIVATE);
        }
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public static void setBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public static void setString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }
}
