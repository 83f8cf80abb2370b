/*
 * Builds the SDK's server endpoint URLs and a device-and-app description that is attached to
 * requests. A single lazily created instance reads the game config, the FF_SDK_VERSION_CODE
 * meta-data value and device identifiers once in its constructor, so the base URLs and level stay
 * fixed for the process; only oaid can be replaced later, through setOaid. Each endpoint method
 * concatenates a base URL, a service segment, the level and a path, and toJSON gathers the cached
 * identifiers together with values read fresh on every call.
 */
package com.drataro.core.utils;

import android.os.Build;
import android.text.TextUtils;

import com.drataro.commonsdk.common.SdkConfig;
import com.drataro.commonsdk.common.UUIDUtils;
import com.drataro.commonsdk.data.WalleAppData;
import com.drataro.commonsdk.utils.AppUtils;
import com.drataro.commonsdk.utils.DeviceUtils;
import com.drataro.commonsdk.utils.DimenUtils;
import com.drataro.commonsdk.utils.FPSMonitorUtils;
import com.drataro.commonsdk.utils.MetaDataUtils;
import com.drataro.commonsdk.utils.NetUtils;
import com.drataro.commonsdk.utils.SPUtils;
import com.drataro.commonsdk.utils.SdkConfigManager;
import com.drataro.commonsdk.utils.WalleUtils;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 接口地址等
 */
public class ApiConfig {
    /**
     * volatile together with the double check in getInstance lets threads see a fully built
     * instance after the first lock-free read.
     */
    private static volatile ApiConfig instance;
    private String BASE_PASSPORT_URL = "";
    private String BASE_PAYMENT_URL = "";
    private String BASE_TRACK_URL = "";
    private String oaid = "";
    private String gaid = "";
    private String androidId = "";
    private String deviceId = "";
    private String imei = "";
    private String deviceType = "";
    private String channel = "";
    /**
     * Meta-data value FF_SDK_VERSION_CODE, inserted as a path segment in every endpoint URL; if
     * the lookup returned null, string concatenation writes the text null into the URL.
     */
    private String level;

    private ApiConfig() {
        // Assumes the SDK config and its game config are already loaded; a null game config here
        // makes the constructor throw, and no instance is stored.
        SdkConfig.GameConfig gameConfig = SdkConfigManager.getInstance().getSdkConfig().getGameConfig();
        level = MetaDataUtils.getAppMetaDataString("FF_SDK_VERSION_CODE");
        BASE_PASSPORT_URL = gameConfig.getPassportUrl();
        BASE_PAYMENT_URL = gameConfig.getPaymentUrl();
        BASE_TRACK_URL = gameConfig.getTrackingUrl();
        // The first oaid comes from preferences; setOaid can replace it, and toJSON reads the
        // field on each call, so later payloads carry the new value.
        oaid = SPUtils.getInstance().getOaid();
        gaid = DeviceUtils.getGooglePlayAdId(AppUtils.getApp());
        androidId = DeviceUtils.getAndroidID(AppUtils.getApp());
        imei = DeviceUtils.getAndroidIMEI(AppUtils.getApp());
        deviceType = DeviceUtils.getDeviceName();
        deviceId = DeviceUtils.getDeviceInstallId(AppUtils.getApp());
        channel = gameConfig.getChannel();
    }

    public static ApiConfig getInstance() {
        if (instance == null) {
            synchronized (ApiConfig.class) {
                if (instance == null) {
                    instance = new ApiConfig();
                }
            }
        }

        return instance;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String activate() {
        // Example: with tracking base T and level 3 this yields T/tracking/3/client/activate; an
        // empty base gives a relative path starting with /tracking.
        return BASE_TRACK_URL + "/tracking/" + level + "/client/activate";
    }

    public String login() {
        return BASE_PASSPORT_URL + "/passport/" + level + "/login";
    }

    public String sessionLogin() {
        return BASE_PASSPORT_URL + "/passport/" + level + "/session_check";
    }

    public String saveRoleInfo() {
        return BASE_PASSPORT_URL + "/passport/" + level + "/funtap/save";
    }

    public String bindChannelByUserId() {
        return BASE_PASSPORT_URL + "/passport/" + level + "/channelUser/save";
    }

    public String authBootstrap() {
        return BASE_PASSPORT_URL + "/passport/" + level + "/auth/bootstrap";
    }

    public String authInit() {
        return BASE_PASSPORT_URL + "/passport/" + level + "/auth/init";
    }

    public String guestLoginNotBind() {
        return BASE_PASSPORT_URL + "/passport/" + level + "/guest_login_not_bind";
    }

    public String authLogin() {
        return BASE_PASSPORT_URL + "/passport/" + level + "/auth_login";
    }

    public String adultHeartBeat() {
        // Addiction endpoints put the level after the /passport/addiction segment rather than
        // after /passport, e.g. P/passport/addiction/3/adultHeartBeat.
        return BASE_PASSPORT_URL + "/passport/addiction/" + level + "/adultHeartBeat";
    }

    public String antiHeartBeat() {
        return BASE_PASSPORT_URL + "/passport/addiction/" + level + "/heartBeat";
    }

    public String authenticationCheck() {
        return BASE_PASSPORT_URL + "/passport/addiction/" + level + "/authenticationCheck";
    }

    public String createOrder() {
        // Payment endpoints use the payment base URL; an empty base leaves only the path, which
        // HttpUtils does not reject because that string is not empty.
        return BASE_PAYMENT_URL + "/payment/" + level + "/create_order";
    }

    public String checkOrder() {
        return BASE_PAYMENT_URL + "/payment/" + level + "/check_order_status";
    }

    public String verifyOrder() {
        return BASE_PAYMENT_URL + "/payment/" + level + "/callback_order";
    }

    public String queryOrderByUserId() {
        return BASE_PAYMENT_URL + "/payment/" + level + "/get_user_all_orders_no_role";
    }

    public String getOrders() {
        return BASE_PAYMENT_URL + "/payment/" + level + "/get_orders";
    }

    public String sendCaptcha() {
        return BASE_PASSPORT_URL + "/passport/" + level + "/send_captcha";
    }

    public String getLevel() {
        return level;
    }

    public JSONObject toJSON() {
        // TreeMap keeps keys sorted, so keys are visited in alphabetical order when the JSONObject
        // is built.
        Map<String, Object> map = new TreeMap<>();
        JSONObject json = null;
        try {
            // Retries the ad id lookup when the constructor got an empty value, and refreshes imei
            // in the same step; a result that is still empty is retried on the next call.
            if (TextUtils.isEmpty(gaid)) {
                gaid = DeviceUtils.getGooglePlayAdId(AppUtils.getApp());
                imei = DeviceUtils.getAndroidIMEI(AppUtils.getApp());
            }
            // Null identifiers become empty strings; oaid and channel are put as they are.
            map.put("gaid", gaid != null ? gaid : "");
            map.put("imei", imei != null ? imei : "");
            map.put("androidId", androidId != null ? androidId : "");
            // idfa, idfv and mac are always sent empty.
            map.put("idfa", "");
            map.put("idfv", "");
            map.put("deviceType", deviceType != null ? deviceType : "");
            map.put("os", DeviceUtils.getOsName());
            map.put("osVersion", DeviceUtils.getOsVersion());
            map.put("timeZone", DeviceUtils.getCurrentTimeZoneHour());
            map.put("deviceLang", DeviceUtils.getLanguage(AppUtils.getApp()));
            map.put("deviceId", deviceId != null ? deviceId : "");
            map.put("deviceGloballyUniqueID", UUIDUtils.getDeviceUUID(AppUtils.getApp()));
            map.put("appVersion", DeviceUtils.getVersionName(AppUtils.getApp()));
            map.put("pkgChannel", channel);
            map.put("appInstallTs", DeviceUtils.getFirstInstallTime(AppUtils.getApp()));
            map.put("sdkVersion", DeviceUtils.getVersionName(AppUtils.getApp()));
            map.put("packageName", AppUtils.getApp().getPackageName());
            // launchId and eventTime are produced fresh on every call rather than cached.
            map.put("launchId", WalleUtils.generateUniqueId());
            map.put("mac", "");
            map.put("manufacturer", DeviceUtils.getBuildManufacturer(AppUtils.getApp()));
            map.put("brand", DeviceUtils.getBuildBrand(AppUtils.getApp()));
            map.put("hardware", Build.HARDWARE);
            map.put("model", DeviceUtils.getBuildModel(AppUtils.getApp()));
            map.put("product", DeviceUtils.getBuildProduct(AppUtils.getApp()));
            map.put("cpuAbi", Build.CPU_ABI);
            map.put("device", DeviceUtils.getBuildDevice(AppUtils.getApp()));
            map.put("oaid", oaid);
            map.put("ua", DeviceUtils.getUserAgent(AppUtils.getApp()));
            map.put("eventTime", DeviceUtils.getCurrentTime());
            map.put("ram", DeviceUtils.getRamInfo(AppUtils.getApp()));
            map.put("networkType", NetUtils.getNetworkType(AppUtils.getApp()));
            map.put("lib", "Native_SDK");
            map.put("disk", DeviceUtils.getDiskInfo());
            map.put("carrier", DeviceUtils.getNetworkOperatorName(AppUtils.getApp()));
            map.put("screenWidth", DimenUtils.getScreenWidth(AppUtils.getApp()));
            map.put("screenHeight", DimenUtils.getScreenHeight(AppUtils.getApp()));
            map.put("simulator", DeviceUtils.isSimulator(AppUtils.getApp()) ? 1 : 0);
            map.put("fps", FPSMonitorUtils.getInstance().getFPS());
            map.put("channel", channel);
            map.put("subChannel", WalleAppData.getSubChannel(AppUtils.getApp()));
            json = new JSONObject(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

}
