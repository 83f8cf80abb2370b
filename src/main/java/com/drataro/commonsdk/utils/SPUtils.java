/*
 * Process-wide wrapper around one SharedPreferences file, chosen once at init and read and written
 * through getInstance(). Typed getters take defaults, and putters return the instance so that
 * calls can be chained. Some writers persist synchronously with commit while others queue an
 * asynchronous apply. Gson is held but not used by the shown methods.
 */
package com.drataro.commonsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * @description SharePreference存取工具类
 */
public class SPUtils {
    private static final String TAG = "SharePreferenceHelper";
    private static final String SHARE_PREF_NAME = "cmp_commons_data_save";
    private static final String SP_NAME = "walle_config";
    private static final String UID ="walle_uid";
    private static final String TOKEN ="walle_token";
    private static final String DEVICE_ID ="walle_device_id";
    private static final String USER_RESULT ="walle_user_result";
    public static final String IS_FIRST_LAUNCHER = "is_first_launcher";
    public static final String UNIQUE_PSUEDO_ID = "unique_psuedo_id";
    public static final long THREE_DAYS = 259200000L; //86,400,000*3
    public static final String CONFIRM_POLICY_UPDATES = "confirm_policy_updates";
    public static final String CONFIRM_GDPR_POLICY = "confirm_gdpr_policy";
    public static final String CONFIRM_GDPR_POLICY_UPDATES = "confirm_gdpr_policy_updates";
    public static final String CONFIRM_GDPR_AD_STAY_INFORMED_UPDATE = "confirm_gdpr_ad_stay_informed_update";
    public static final String NOT_EU_HAVE_SHOW_DIALOG = "not_eu_have_show_dialog";
    private static final String CPS_DEVICE_UUID = "cps_device_uuid";
    private static final String CPS_DEVICE_PREFS = "com.dalmevia.kds";
    public static final String LAST_LOGIN_TYPE = "last_login_type";
    public static final String ACCOUNT_TYPE = "type";
    private SharedPreferences sp;

    /**
     * Volatile so that the double-checked init publishes a fully built instance to other threads.
     */
    private static volatile SPUtils instance;
    private final static Gson gson = new Gson();

    private SPUtils() {
    }

    private SPUtils(Context context, String sharePrefName) {
        // An empty or null name falls back to walle_config; MODE_PRIVATE keeps the file private to
        // this app.
        sp = context.getSharedPreferences(TextUtils.isEmpty(sharePrefName) ? SP_NAME : sharePrefName, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        init(context, SP_NAME);
    }

    /**
     * Only the first call creates the instance. Later calls, even with a different file name, are
     * ignored and keep the first file.
     */
    public static void init(Context context, String sharePrefName) {
        if (instance == null) {
            synchronized (SPUtils.class) {
                if (instance == null) {
                    instance = new SPUtils(context, sharePrefName);
                }
            }
        }
    }

    /**
     * Throws IllegalStateException until init has run, so init must come first, for example from
     * Application startup.
     */
    public static SPUtils getInstance() {
        if (instance == null) {
            throw new IllegalStateException("SPUtils未初始化，请在Application中调用init方法");
        }
        return instance;
    }

    /**
     * The string, uid, device id, user result and clear writers use commit, which writes to disk
     * before returning. The int, long, boolean, remove, clearAccount and oaid writers use apply,
     * which returns at once and writes later.
     */
    public SPUtils putString(String key, String value) {
        sp.edit().putString(key, value).commit();
        return this;
    }

    public String getString(String key, String def) {
        return sp.getString(key, def);
    }

    public SPUtils putUid(String uid) {
        sp.edit().putString(UID, uid).commit();
        return this;
    }

    public String getUid() {
        return sp.getString(UID, "123456789");
    }

    public SPUtils putDeviceId(String deviceId) {
        sp.edit().putString(DEVICE_ID, deviceId).commit();
        return this;
    }

    public String getDeviceId() {
        return sp.getString(DEVICE_ID, "123456789");
    }

    public SPUtils putUserResult(String userResult) {
        sp.edit().putString(USER_RESULT, userResult).commit();
        return this;
    }

    public String getUserResult() {
        return sp.getString(USER_RESULT, "");
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public SPUtils putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
        return this;
    }

    public int getInt(String key, int def) {
        return sp.getInt(key, def);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public SPUtils putLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
        return this;
    }

    public long getLong(String key, long def) {
        return sp.getLong(key, def);
    }

    public long getLong(String key) {
        return getLong(key, 0);
    }

    public SPUtils putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
        return this;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public SPUtils remove(String key) {
        sp.edit().remove(key).apply();
        return this;
    }

    /**
     * The stored type value is itself used as a key: that key's entry is removed together with the
     * type entry, in one asynchronous edit.
     */
    public SPUtils clearAccount() {
        String type = getString(ACCOUNT_TYPE);
        sp.edit().remove(type).remove(ACCOUNT_TYPE).apply();
        return this;
    }

    public SPUtils clear() {
        sp.edit().clear().commit();
        return this;
    }

    /**
     * Each call opens a new editor with no pending changes; edits made by the put methods have
     * already been committed or applied through their own editors.
     */
    public boolean commit() {
        return sp.edit().commit();
    }

    public void apply() {
        sp.edit().apply();
    }

    public SPUtils setOaid(String oaid) {
        sp.edit().putString("walle_oaid", oaid).apply();
        return this;
    }

    public String getOaid() {
        return sp.getString("walle_oaid", "");
    }

}
