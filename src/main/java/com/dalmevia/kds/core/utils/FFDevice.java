/*
 * Device facts for requests and reports: Android id, build fields, OS, time zone, language,
 * install time, user agent, a pseudo id built from build fields, and the OAID that the MSA lookup
 * stores here. Ids a normal app cannot read (IMEI, no Google Play advertising id here) come back
 * empty.
 */
package com.dalmevia.kds.core.utils;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;

import com.drataro.commonsdk.utils.DeviceUtils;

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
        return DeviceUtils.getAndroidID(context);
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
    public static String getAndroidIMEI(Context context) {
        return DeviceUtils.getAndroidIMEI(context);
    }

    /**
     * No Google Play services in this build, so there is no advertising id.
     */
    public static String getGooglePlayAdId(Context context) {
        return "";
    }

    public static String getDeviceName() {
        return DeviceUtils.getDeviceName();
    }

    public static String getOsName() {
        return DeviceUtils.getOsName();
    }

    public static String getOsVersion() {
        return DeviceUtils.getOsVersion();
    }

    public static String getCurrentTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getLanguage(Locale locale) {
        return locale.getLanguage();
    }

    public static long getFirstInstallTime(Context context) {
        return DeviceUtils.getFirstInstallTime(context);
    }

    public static String getBuildManufacturer(Context context) {
        return DeviceUtils.getBuildManufacturer(context);
    }

    public static String getBuildBoard(Context context) {
        return Build.BOARD;
    }

    public static String getBuildBrand(Context context) {
        return DeviceUtils.getBuildBrand(context);
    }

    public static String getBuildModel(Context context) {
        return DeviceUtils.getBuildModel(context);
    }

    public static String getBuildProduct(Context context) {
        return DeviceUtils.getBuildProduct(context);
    }

    public static String getBuildDevice(Context context) {
        return DeviceUtils.getBuildDevice(context);
    }

    public static String getUserAgent(Context context) {
        return DeviceUtils.getUserAgent(context);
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
