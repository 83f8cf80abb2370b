/*
 * Device facts for requests and reports: Android id, build fields, OS, time zone, language,
 * install time, user agent, a pseudo id built from build fields, and the OAID that the MSA lookup
 * stores here. Ids a normal app cannot read (IMEI, no Google Play advertising id here) come back
 * empty.
 */
package com.dalmevia.kds.core.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class FFDevice {

    private static volatile String mOAID = "";

    public static String getOAID() {
        return mOAID;
    }

    public static void setOAID(String oaid) {
        mOAID = oaid == null ? "" : oaid;
    }

    public static String getAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return androidId == null ? "" : androidId;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * The Android id, which stays the same for this app on this device until a factory reset.
     */
    public static String getDeviceInstallId(Context context) {
        return getAndroidId(context);
    }

    /**
     * Same value for every device of one build (board, brand, device, maker, model, product).
     */
    public static String getUniquePseudoID() {
        String buildInfo = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        return UUID.nameUUIDFromBytes(buildInfo.getBytes()).toString();
    }

    /**
     * Apps without the privileged phone-state permission are refused the IMEI, which gives "".
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getAndroidIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * No Google Play services in this build, so there is no advertising id.
     */
    public static String getGooglePlayAdId(Context context) {
        return "";
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getOsName() {
        return "Android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getCurrentTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getLanguage(Locale locale) {
        return locale.getLanguage();
    }

    public static long getFirstInstallTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Throwable e) {
            return 0;
        }
    }

    public static String getBuildManufacturer(Context context) {
        return Build.MANUFACTURER;
    }

    public static String getBuildBoard(Context context) {
        return Build.BOARD;
    }

    public static String getBuildBrand(Context context) {
        return Build.BRAND;
    }

    public static String getBuildModel(Context context) {
        return Build.MODEL;
    }

    public static String getBuildProduct(Context context) {
        return Build.PRODUCT;
    }

    public static String getBuildDevice(Context context) {
        return Build.DEVICE;
    }

    public static String getUserAgent(Context context) {
        return System.getProperty("http.agent", "");
    }

    /**
     * Hides the navigation and status bars of the window in sticky immersive mode.
     */
    public static void hideBottomUIMenu(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
