/*
 * Gathers app and device facts for callers: sub-channel strings read by reflection from optional
 * SDK classes, locale language and country, package version and name, the Android ID, stored
 * consent flags, dp/px conversion and screen size. Lookups fail soft, catching errors and
 * returning an empty string or zero instead of throwing. Package name and Android ID are cached in
 * static fields after the first non-empty result. Several methods fall back to the Activity held
 * by ActivityUtil, so ActivityUtil should be initialized first.
 */
package com.dalmevia.kds.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.LocaleList;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dalmevia.kds.core.config.CPSChannelConfig;
import com.drataro.commonsdk.utils.sp.SharePreferenceHelper;

import java.util.Locale;

public class AppUtil {
    private static final String TAG = "AppUtil";

    /**
     * 方式1：
     * 获取hume渠道包渠道
     *
     * @return 渠道
     */
    public static String getHumePackageChannel(Activity activity) {
        // Reflection keeps the SDK optional: when the class is absent or the call throws, control
        // falls through to the normalization below.
        String humeChannel = null;
        try {
            if (null == activity) {
                activity = ActivityUtil.getInstance().getAct();
            }
            boolean classExists = ReflectionUtils.classExists("com.bytedance.hume.readapk.HumeSDK");
            if (classExists) {
                Object chanelObj = ReflectionUtils.invokeStaticMethod("com.bytedance.hume.readapk.HumeSDK", "getChannel",
                        new Class<?>[]{Context.class}, activity);
                if (chanelObj != null) {
                    humeChannel = String.valueOf(chanelObj);
                } else {
                    humeChannel = "";
                }
            } else {
                humeChannel = "";
            }
        } catch (Throwable e) {
        }
        // Every outcome is normalized: null, blank or the literal text "null" in any case become
        // "", and anything else is trimmed, so " abc " returns "abc"; a caught exception leaves
        // humeChannel null, which also yields "".
        if (null == humeChannel || TextUtils.isEmpty(humeChannel.trim()) || "null".equalsIgnoreCase(humeChannel)) {
            humeChannel = "";
        } else {
            humeChannel = humeChannel.trim();
        }
        return humeChannel;
    }

    /**
     * 百度
     *
     * @return 渠道
     */
    public static String getBaiduPackageChannel(Context context) {

        // Same reflective lookup and normalization as getHumePackageChannel, only against a
        // different optional class and method.
        String baiduChannel = null;
        try {
            if (null == context) {
                context = ActivityUtil.getInstance().getAct();
            }
            boolean classExists = ReflectionUtils.classExists("com.drataro.commonsdk.plugin.baidu.vid.BaiduVidReader");
            if (classExists) {
                Object chanelObj = ReflectionUtils.invokeStaticMethod(
                        "com.drataro.commonsdk.plugin.baidu.vid.BaiduVidReader",
                        "retrievePackageVid",
                        new Class<?>[]{Context.class}, context);
                if (chanelObj != null) {
                    baiduChannel = String.valueOf(chanelObj);
                } else {
                    baiduChannel = "";
                }
            } else {
                baiduChannel = "";
            }
        } catch (Throwable e) {
        }
        if (null == baiduChannel || TextUtils.isEmpty(baiduChannel.trim()) || "null".equalsIgnoreCase(baiduChannel)) {
            baiduChannel = "";
        } else {
            baiduChannel = baiduChannel.trim();
        }
        return baiduChannel;
    }

    public static String getMediaPackageSubChannel(Activity act) {
        // A null Activity returns "" before any lookup, even though both readers could fall back
        // to ActivityUtil's stored Activity.
        if (null == act) {
            return "";
        }
        String platformChannel = CPSChannelConfig.getInstance().getChannel();
        if (null == platformChannel) {
            return "";
        }
        String subChannel = null;
        try {
            // The configured platform channel picks the reader: a case-insensitive match of
            // "BaiDu" uses getBaiduPackageChannel, and any other non-null value uses
            // getHumePackageChannel.
            if ("BaiDu".equalsIgnoreCase(platformChannel)) {
                subChannel = AppUtil.getBaiduPackageChannel(act);
            } else {
                subChannel = AppUtil.getHumePackageChannel(act);
            }
        } catch (Throwable e) {

        }
        // This check guarantees a non-null, trimmed result even if a reader call throws and
        // subChannel stays null.
        if (!TextUtils.isEmpty(subChannel)) {
            subChannel = subChannel.trim();
        } else {
            subChannel = "";
        }
        return subChannel;
    }

    public static String getLanguage(Context context) {
        try {
            if (context != null && context.getResources() != null && context.getResources().getConfiguration() != null) {
                //android 7.0以下获取方式
                Locale locale = context.getResources().getConfiguration().locale;
                if (locale != null) {
                    return locale.getLanguage();
                }
            }
        } catch (Throwable e) {

        }
        return "";
    }


    public static String getCountry(Context context) {
        try {
            if (context != null && context.getResources() != null && context.getResources().getConfiguration() != null) {
                // Takes the country of the first entry in the configuration's locale list; any
                // thrown error returns "".
                LocaleList locale = context.getResources().getConfiguration().getLocales();
                if (locale.get(0) != null) {
                    return locale.get(0).getCountry();
                }
            }
        } catch (Throwable e) {

        }

        return "";
    }

    public static String getVersionName(Context context) {
        try {
            // Any failure, such as a null context or an unknown package, is caught and reported as
            // an empty name.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        } catch (Throwable e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Any failure here is reported as version code 0.
            return pInfo.versionCode;
        } catch (Throwable e) {
            return 0;
        }
    }

    /**
     * Cache for getPackageName; empty means not yet resolved, so a failed lookup is retried on the
     * next call.
     */
    private static volatile String PACKAGE_NAME = "";

    public static String getPackageName(Context context) {
        if (!TextUtils.isEmpty(PACKAGE_NAME)) {
            return PACKAGE_NAME;
        } else {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                PACKAGE_NAME = packageInfo.packageName;
            } catch (Throwable e) {
                return PACKAGE_NAME;
            }
            return PACKAGE_NAME;
        }
    }

    private static volatile String ANDROID_ID = "";

    public static String getAndroidID() {
        // Needs the Activity stored in ActivityUtil; without one it returns the cached value,
        // which is "" until a lookup has succeeded.
        Activity act = ActivityUtil.getInstance().getAct();
        if (null == act) {
            return ANDROID_ID;
        }
        // The first non-empty ID is cached and returned on later calls without querying Settings
        // again.
        if (!TextUtils.isEmpty(ANDROID_ID)) {
            return ANDROID_ID;
        }
        try {
            ANDROID_ID = Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);
            LogUtil.d(TAG, "GetAndroidId == " + ANDROID_ID);
        } catch (Throwable e) {
        }
        return ANDROID_ID;
    }

    /**
     * 获取接受广告情况
     */
    public static boolean GetIfGDPRAgreedAdStayInformed() {
        return SharePreferenceHelper.getBoolean("confirm_gdpr_ad_stay_informed_update", false);
    }

    /**
     * 设置接受广告情况
     */
    public static void SetIfGDPRAgreedAdStayInformed(boolean isAgreed) {
        SharePreferenceHelper.setBoolean("confirm_gdpr_ad_stay_informed_update", isAgreed);
    }

    /**
     * 设置接受通知情况
     */
    public static void SetIfGDPRAgreedPolicyUpdates(boolean isAgreed) {
        SharePreferenceHelper.setBoolean("confirm_gdpr_policy_updates", isAgreed);
    }

    /**
     * Reads the same key that SetIfGDPRAgreedPolicyUpdates writes, defaulting to false when
     * nothing was stored.
     */
    public static boolean GetIfGDPRAgreedPolicyUpdates() {
        return SharePreferenceHelper.getBoolean("confirm_gdpr_policy_updates", false);
    }

    public static void SetIfAgreedPolicyUpdates(boolean isAgreed) {
        SharePreferenceHelper.setBoolean("confirm_policy_updates", isAgreed);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dp2px(Context context, float dpValue) {
        float scale;
        try {
            scale = context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            // If density can't be read, for example with a null context, the input is returned
            // truncated, as if density were 1.
            return (int) dpValue;
        }
        // Adding 0.5 before the int cast rounds positive values to nearest: 10 dp at density 2.75
        // gives 27.5 + 0.5 = 28.0, so 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dp(Context context, float pxValue) {
        float scale;
        try {
            scale = context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            return (int) pxValue;
        }
        // Same rounding in the other direction: 55 px at density 2.0 gives 27.5 + 0.5 = 28.0, so
        // 28 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int getPhoneWidthPixels(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (manager != null) {
            manager.getDefaultDisplay().getMetrics(metrics);
        }
        // Without a WindowManager the fresh DisplayMetrics keeps its defaults, so the width is 0.
        return metrics.widthPixels;
    }

    public static int getPhoneHeightPixels(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (manager != null) {
            manager.getDefaultDisplay().getMetrics(metrics);
        }
        // Same fallback as the width: 0 when no WindowManager is returned.
        return metrics.heightPixels;
    }

}
