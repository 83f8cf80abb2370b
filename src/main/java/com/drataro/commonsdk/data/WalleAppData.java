/*
 * Keeps process-wide SDK state in static fields. init reads the bundled SDKConfig_Android.json
 * asset and parseJson copies its GameConfig values into those fields. initData saves the
 * Application, collects device identifiers, starts ad-id initialization that feeds the MBI start
 * counter, and asks for phone-state permission when the channel type is 1. toJSON and
 * getSubChannel later read this shared state, so toJSON depends on initData having stored the
 * application, and the sub-channel fallback depends on init having parsed the channel.
 */
package com.drataro.commonsdk.data;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.hume.readapk.HumeSDK;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.drataro.commonsdk.WalleSDK;
import com.drataro.commonsdk.bi.WalleBIManager;
import com.drataro.commonsdk.common.UUIDUtils;
import com.drataro.commonsdk.utils.DeviceUtils;
import com.drataro.commonsdk.utils.DimenUtils;
import com.drataro.commonsdk.utils.FPSMonitorUtils;
import com.drataro.commonsdk.utils.LogUtils;
import com.drataro.commonsdk.utils.NetUtils;
import com.drataro.commonsdk.utils.ReflectionUtils;
import com.drataro.commonsdk.utils.SPUtils;
import com.drataro.commonsdk.utils.WalleUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class WalleAppData {

    private static String os;
    private static String androidId;
    private static String gameId = "";
    private static String channelId = "";
    private static String channel = "";
    private static String pkg_name = "";
    private static String passportUrl;
    private static String paymentUrl;
    private static String trackingUrl;
    private static String sdkVersion = "";
    private static String deviceType;
    private static String deviceId;
    private static String osVersion;
    private static String timeZone;
    private static String deviceLang;
    private static String appVersion;
    private static String imei;
    private static String gaid;
    private static String policyUrl;
    private static String termsUrl;
    private static String adChoiceUrl;
    private static String appChoiceUrl;
    private static String configContent;
    private static String companyName;
    private static int env;
    /**
     * Stays true unless the config sets debug, so logging remains in debug mode when the asset is
     * missing or unreadable.
     */
    private static boolean debug = true;
    /**
     * TAG, offlineEnable and the MBI counter belong to each instance, while every static field is
     * shared by all instances, including any built through the public constructor.
     */
    private String TAG = getClass().getSimpleName();
    private boolean offlineEnable = false;

    /**
     * Holds whatever UUIDUtils returns; toJSON converts it with String.valueOf, so a null stored
     * here is sent as the text "null".
     */
    private static volatile String deviceGloballyUniqueID = "";

    private final AtomicInteger mbiInitCounter = new AtomicInteger(0);
    /**
     * initMBI starts MBI only when the counter equals exactly this value; the ad-id step of
     * initializeDeviceIds is the one call.
     */
    private final int MBI_INIT_TOTAL = 1;
    private static String subChannel;

    private static Application application;
    private final String[] permissionGroup = {Manifest.permission.READ_PHONE_STATE};

    private static final class WalleAppDataHolder {
        /**
         * The holder class is loaded on the first getInstance call, so the shared instance is
         * created lazily and only once by the class loader.
         */
        private static WalleAppData INSTANCE = new WalleAppData();
    }

    public WalleAppData() {
    }

    public static WalleAppData getInstance() {
        return WalleAppDataHolder.INSTANCE;
    }

    public void initData(Activity activity) {
        // The Application is stored statically here because toJSON later reads every device value
        // from it.
        application = activity.getApplication();
        onApplicationCreate(application);
        initializeDeviceIds(application);
        // The phone-state permission request runs only for channel type 1, and only after the
        // device identifiers have been collected.
        if (WalleSDK.getInstance().getChannelType() == 1) {
            requestPermission(activity);
        }
    }

    public static void onApplicationCreate(Application application) {
        // Runs every lookup again on each call and overwrites the earlier static values; it does
        // not read the parsed config.
        gaid = DeviceUtils.getGooglePlayAdId(application);
        imei = DeviceUtils.getAndroidIMEI(application);
        androidId = DeviceUtils.getAndroidID(application);
        deviceType = DeviceUtils.getDeviceName();
        os = DeviceUtils.getOsName();
        osVersion = DeviceUtils.getOsVersion();
        timeZone = DeviceUtils.getCurrentTimeZoneHour();
        deviceLang = DeviceUtils.getLanguage(application);
        deviceId = DeviceUtils.getDeviceInstallId(application);
        deviceGloballyUniqueID = UUIDUtils.getDeviceUUID(application);
        appVersion = DeviceUtils.getVersionName(application);
        pkg_name = application.getPackageName();
    }


    public void init(Context context) {
        try {
            StringBuilder builder = new StringBuilder();
            try (InputStream inputStream = context.getAssets().open("SDKConfig_Android.json");
                 BufferedReader input = new BufferedReader(new InputStreamReader(inputStream))) {
                String readLine;
                // Lines are joined without separators, which keeps JSON text valid but would merge any
                // line-based content.
                while ((readLine = input.readLine()) != null) {
                    builder.append(readLine);
                }
            }
            configContent = builder.toString();
            LogUtils.i("configContent===" + configContent);
            // 解析数据
            parseJson(configContent);
        } catch (Throwable e) {
            Log.e(TAG, "init: failed to read SDKConfig_Android.json", e);
        }
        // Runs even when reading or parsing failed, so logging follows either the parsed debug
        // flag or the default of true.
        LogUtils.setDebug(isDebug());
        LogUtils.i(this.toString());
    }

    // MBI 在广告ID初始化回调后启动
    private void initMBI(Context context) {
        // Each call adds one, and only the call that makes the count exactly 1 starts MBI, so a
        // repeated initData does not start it again.
        int count = mbiInitCounter.incrementAndGet();
        LogUtils.d(TAG, "initMBI: count===" + count);
        if (count == MBI_INIT_TOTAL) {
            WalleBIManager.getInstance().initMBI(context);
        }
    }

    private void initializeDeviceIds(Context context) {
        // With no stored ad id, MBI counting waits for the asynchronous callback. Otherwise it
        // counts at once.
        if (TextUtils.isEmpty(DeviceUtils.getGooglePlayAdId(context))) {
            DeviceUtils.initializeGooglePlayAdId(context, adid -> {
                LogUtils.d(TAG, "initializeDeviceIds: adid===" + adid);
                initMBI(context);
            });
        } else {
            initMBI(context);
        }
    }


    public void requestPermission(Activity activity) {
        Log.d(TAG, "requestPermission: getRequestPermission=" + DeviceUtils.getRequestPermission());
        // The request is made only while no result has been stored. A full grant stores "true" and
        // a denial stores "false", so neither is asked again through this method. A partial grant
        // stores nothing, so the next call asks again.
        if (TextUtils.isEmpty(DeviceUtils.getRequestPermission())) {
            // 申请多个权限
            XXPermissions.with(activity).permission(permissionGroup).request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean all) {
                    if (!all) {
                        Log.e(TAG, "获取权限成功，" + permissions.toString() + "权限未正常授予");
                        return;
                    }
                    Log.d(TAG, "获取权限成功");
                    DeviceUtils.setRequestPermission("true");
                }

                @Override
                public void onDenied(List<String> permissions, boolean never) {
                    if (never) {
                        Log.e(TAG, "被永久拒绝授权，请手动授予权限" + permissions.toString());
                    } else {
                        Log.e(TAG, "获取权限失败");
                    }
                    DeviceUtils.setRequestPermission("false");
                }
            });
        }
    }

    public void parseJson(String jsonString) {
        try {
            JSONObject allContent = new JSONObject(jsonString);
            if (allContent.has("GameConfig")) {
                // Reading GameConfig with optString and parsing it again accepts either a nested
                // object or a string holding JSON text. A value that is not JSON throws before any
                // field is set, which leaves every field unchanged.
                JSONObject gameConfig = new JSONObject(allContent.optString("GameConfig"));
                if (gameConfig.has("gameId")) {
                    // Each key overwrites its field only when present, so missing keys keep
                    // earlier values or the defaults, such as an empty gameId or env 0.
                    gameId = gameConfig.optString("gameId");
                }

                if (gameConfig.has("channelId")) {
                    channelId = gameConfig.optString("channelId");
                }

                if (gameConfig.has("sdkVersion")) {
                    sdkVersion = gameConfig.optString("sdkVersion");
                }

                if (gameConfig.has("debug")) {
                    // optBoolean gives false for a value that is neither a boolean nor the text
                    // true or false.
                    debug = gameConfig.optBoolean("debug");
                }

                if (gameConfig.has("env")) {
                    env = gameConfig.optInt("env");
                }

                if (gameConfig.has("channel")) {
                    channel = gameConfig.optString("channel");
                }

                if (gameConfig.has("passportUrl")) {
                    passportUrl = gameConfig.optString("passportUrl");
                }

                if (gameConfig.has("paymentUrl")) {
                    paymentUrl = gameConfig.optString("paymentUrl");
                }

                if (gameConfig.has("trackingUrl")) {
                    trackingUrl = gameConfig.optString("trackingUrl");
                }

                if (gameConfig.has("policyUrl")) {
                    policyUrl = gameConfig.optString("policyUrl");
                }
                if (gameConfig.has("termsUrl")) {
                    termsUrl = gameConfig.optString("termsUrl");
                }
                if (gameConfig.has("adChoiceUrl")) {
                    adChoiceUrl = gameConfig.optString("adChoiceUrl");
                }
                if (gameConfig.has("appChoiceUrl")) {
                    appChoiceUrl = gameConfig.optString("appChoiceUrl");
                }
                if (gameConfig.has("companyName")) {
                    companyName = gameConfig.optString("companyName");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getPackageName() {
        return pkg_name;
    }

    public String getGameId() {
        return gameId;
    }

    public String getChannelId() {
        return channelId;
    }

    public boolean isDebug() {
        return debug;
    }

    public int getEnv() {
        return env;
    }

    public String getChannel() {
        return channel;
    }

    public String getPassportUrl() {
        return passportUrl;
    }

    public String getPaymentUrl() {
        return paymentUrl;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }

    public void setOfflineEnable(boolean offlineEnable) {
        this.offlineEnable = offlineEnable;
    }

    public boolean isOfflineEnable() {
        return offlineEnable;
    }

    public static String getPolicyUrl() {
        return policyUrl;
    }

    public static String getTermsUrl() {
        return termsUrl;
    }

    public static String getAdChoiceUrl() {
        return adChoiceUrl;
    }

    public static String getAppChoiceUrl() {
        return appChoiceUrl;
    }

    public static String getConfigContent() {
        return configContent;
    }

    public String getCompanyName() {
        // A null or empty company name is returned as an empty string, so callers never receive
        // null.
        return TextUtils.isEmpty(companyName) ? "" : companyName;
    }

    public static String getSubChannel(Context context) {
        // The result is cached after the first non-empty resolution. If every source is empty,
        // subChannel stays empty and the next call resolves everything again.
        if (!TextUtils.isEmpty(subChannel)) return subChannel;
        synchronized (WalleAppData.class) {
            if (!TextUtils.isEmpty(subChannel)) return subChannel;
            // The HumeSDK channel is tried only when that class exists at runtime, and it takes
            // priority over the manifest meta-data.
            if (ReflectionUtils.classExists("com.bytedance.hume.readapk.HumeSDK")) {
                String channel = HumeSDK.getChannel(context);
                LogUtils.d("getSubChannel///分包渠道===" + channel);
                if (!TextUtils.isEmpty(channel)) {
                    subChannel = channel;
                    return subChannel;
                }
            }
            String channel = WalleUtils.getMetaData(context, "CHANNEL");
            LogUtils.d("getSubChannel: CHANNEL===" + channel);
            if (!TextUtils.isEmpty(channel)) {
                subChannel = channel;
                return subChannel;
            }
            // 回退到配置文件中的渠道
            subChannel = WalleAppData.getInstance().getChannel();
        }
        return subChannel;
    }

    /**
     * Returns an empty string when the context is null, the class is missing, any exception occurs
     * or the channel is shorter than two characters; for example, a channel of "a" gives "".
     */
    public static String getHumeSDKChannelDynamically(Context context) {
        String str = "";
        try {
            if (null != context) {
                if (ReflectionUtils.classExists("com.bytedance.hume.readapk.HumeSDK")) {
                    String channel = HumeSDK.getChannel(context);
                    if (channel != null && channel.length() > 1) {
                        str = channel;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return str;
    }

    public static JSONObject toJSON() {
        JSONObject jsonObject = null;
        try {
            // A TreeMap holds the entries in sorted key order. Values that are not yet known are
            // mostly sent as empty strings instead of null.
            Map jsonMap = new TreeMap();

            // A missing ad id is looked up again here, because the asynchronous initialization may
            // have finished after initData ran, and imei is refreshed along with it.
            if (TextUtils.isEmpty(gaid)) {
                gaid = DeviceUtils.getGooglePlayAdId(application);
                imei = DeviceUtils.getAndroidIMEI(application);
            }

            jsonMap.put("gaid", gaid == null ? "" : gaid);
            jsonMap.put("imei", imei == null ? "" : imei);
            jsonMap.put("androidId", androidId == null ? "" : androidId);
            jsonMap.put("idfa", "");
            jsonMap.put("idfv", "");
            jsonMap.put("deviceType", deviceType == null ? "" : deviceType);
            jsonMap.put("os", os);
            jsonMap.put("osVersion", osVersion == null ? "" : osVersion);
            jsonMap.put("timeZone", timeZone == null ? "" : timeZone);
            jsonMap.put("deviceLang", deviceLang == null ? "" : deviceLang);
            jsonMap.put("deviceId", deviceId == null ? "" : deviceId);
            jsonMap.put("deviceGloballyUniqueID", String.valueOf(deviceGloballyUniqueID));
            jsonMap.put("appVersion", appVersion == null ? "" : appVersion);

            jsonMap.put("pkgChannel", channel);
            jsonMap.put("appInstallTs", DeviceUtils.getFirstInstallTime(application));
            jsonMap.put("sdkVersion", sdkVersion);
            jsonMap.put("packageName", pkg_name);
            // A new launchId is generated on every call, so two snapshots never share one.
            jsonMap.put("launchId", WalleUtils.generateUniqueId());
            jsonMap.put("mac", "");
            jsonMap.put("manufacturer", DeviceUtils.getBuildManufacturer(application));
            jsonMap.put("brand", DeviceUtils.getBuildBrand(application));
            jsonMap.put("hardware", Build.HARDWARE);
            jsonMap.put("model", DeviceUtils.getBuildModel(application));
            jsonMap.put("product", DeviceUtils.getBuildProduct(application));
            jsonMap.put("cpuAbi", Build.CPU_ABI);
            jsonMap.put("device", DeviceUtils.getBuildDevice(application));
            jsonMap.put("oaid", SPUtils.getInstance().getOaid());
            jsonMap.put("ua", DeviceUtils.getUserAgent(application));
            jsonMap.put("eventTime", DeviceUtils.getCurrentTime());
            jsonMap.put("ram", DeviceUtils.getRamInfo(application));
            jsonMap.put("screenHeight", DimenUtils.getScreenHeight(application));

            jsonMap.put("networkType", NetUtils.getNetworkType(application));
            jsonMap.put("lib", "Native_SDK");
            jsonMap.put("disk", DeviceUtils.getDiskInfo());
            jsonMap.put("carrier", DeviceUtils.getNetworkOperatorName(application));
            jsonMap.put("screenWidth", DimenUtils.getScreenWidth(application));
            jsonMap.put("simulator", DeviceUtils.isSimulator(application) ? 1 : 0);
            jsonMap.put("fps", FPSMonitorUtils.getInstance().getFPS());
            jsonMap.put("channel", WalleAppData.getInstance().getChannel());
            // This may resolve and cache the sub-channel under the class lock on first use.
            jsonMap.put("subChannel", getSubChannel(application));

            jsonObject = new JSONObject(jsonMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

}
