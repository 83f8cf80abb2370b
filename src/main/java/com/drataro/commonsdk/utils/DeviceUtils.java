/*
 * Static accessors for device, OS and app facts. The install id and the advertising id are cached
 * in the private walle_device preferences file, while the permission flag goes through SPUtils.
 * getGooglePlayAdId only reads what initializeGooglePlayAdId saved, so it returns an empty string
 * until that background lookup has succeeded once.
 */
package com.drataro.commonsdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * 设备信息工具类：设备与系统参数、应用版本、安装 id、Google 广告 id，失败时返回空串或 0
 */
public class DeviceUtils {
    /**
     * Stored in app data, so both ids are lost when the app is uninstalled or its data is cleared.
     */
    private static final String PREFS = "walle_device";
    private static final String KEY_INSTALL_ID = "device_install_id";
    private static final String KEY_GAID = "google_ad_id";
    /**
     * This key lives in SPUtils' store, not in the walle_device file.
     */
    private static final String KEY_REQUEST_PERMISSION = "request_permission";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getOsName() {
        return "Android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getBuildBrand(Context context) {
        return Build.BRAND;
    }

    public static String getBuildDevice(Context context) {
        return Build.DEVICE;
    }

    public static String getBuildManufacturer(Context context) {
        return Build.MANUFACTURER;
    }

    public static String getBuildModel(Context context) {
        return Build.MODEL;
    }

    public static String getBuildProduct(Context context) {
        return Build.PRODUCT;
    }

    public static String getLanguage(Context context) {
        // Takes the first locale of the context's configuration; getLocales needs API 24.
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    public static String getCountry(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getCountry();
    }

    public static String getCurrentTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * 当前时区相对 UTC 的整点小时数，如 "8"、"-5"
     */
    public static String getCurrentTimeZoneHour() {
        // Integer division truncates toward zero, so +5:30 gives "5" and -3:30 gives "-3"; the
        // offset includes daylight saving at the current instant.
        return String.valueOf(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            // Reads the int field, which holds only the lower 32 bits of a long version code.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getFirstInstallTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            return 0L;
        }
    }

    public static String getAndroidID(Context context) {
        // From Android 8, ANDROID_ID differs per app signing key, user and device.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * 需要 READ_PHONE_STATE，Android 10 起普通应用拿不到，返回空串
     */
    public static String getAndroidIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getImei needs API 26; a SecurityException without permission falls into the catch.
            String imei = tm.getImei();
            return imei == null ? "" : imei;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getNetworkOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getSystemService returns null when the device has no telephony service.
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    /**
     * 本次安装的设备 id：首次调用时生成并保存，卸载重装后重新生成
     */
    public static synchronized String getDeviceInstallId(Context context) {
        // Synchronized so concurrent first calls cannot store two different ids; a missing key
        // reads as empty, which triggers generation.
        String id = prefs(context).getString(KEY_INSTALL_ID, "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            // apply updates the in-memory value at once, so the next call finds the id even before
            // it reaches disk.
            prefs(context).edit().putString(KEY_INSTALL_ID, id).apply();
        }
        return id;
    }

    public static String getUserAgent(Context context) {
        // Reads the JVM's http.agent property; the context is not used.
        return System.getProperty("http.agent", "");
    }

    public static long getRamInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // Total RAM in bytes, not the free amount.
        return info.totalMem;
    }

    public static long getDiskInfo() {
        // Total size in bytes of the data partition, not the free space.
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    public static boolean isSimulator(Context context) {
        // Matches common emulator build strings; any one match returns true.
        return Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu") || Build.PRODUCT.contains("sdk")
                || Build.MODEL.contains("Emulator");
    }

    /**
     * 已保存的 Google 广告 id，未取到时为空串
     */
    public static String getGooglePlayAdId(Context context) {
        return prefs(context).getString(KEY_GAID, "");
    }

    /**
     * 在后台线程经 Google Play 服务（存在时）读取广告 id，保存后回调；取不到时回调空串
     */
    public static void initializeGooglePlayAdId(final Context context, final Consumer<String> callback) {
        // Play services rejects this lookup on the main thread, so it runs on a new thread, and
        // the callback runs there as well.
        new Thread(() -> {
            String adId = "";
            try {
                Object info = ReflectionUtils.invokeStaticMethod(
                        "com.google.android.gms.ads.identifier.AdvertisingIdClient", "getAdvertisingIdInfo",
                        new Class<?>[]{Context.class}, context);
                // Reflection keeps Play services optional: when the class is absent or the lookup
                // fails, the exception leaves adId empty.
                adId = String.valueOf(info.getClass().getMethod("getId").invoke(info));
                prefs(context).edit().putString(KEY_GAID, adId).apply();
            } catch (Throwable e) {
                Logger.w("DeviceUtils", "Google ad id unavailable: " + e);
            }
            // Called in every case; on failure the empty id is passed but nothing previously saved
            // is overwritten.
            callback.accept(adId);
        }).start();
    }

    /**
     * 电话权限申请结果："true"、"false"，未申请过为空串
     */
    public static String getRequestPermission() {
        return SPUtils.getInstance().getString(KEY_REQUEST_PERMISSION);
    }

    public static void setRequestPermission(String result) {
        SPUtils.getInstance().putString(KEY_REQUEST_PERMISSION, result);
    }
}
