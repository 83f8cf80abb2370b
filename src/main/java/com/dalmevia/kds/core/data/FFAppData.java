/*
 * Keeps process-wide channel, device, app and player attributes in static fields and serializes
 * the device and app ones into a JSON object. initData stores the channel values, and
 * onApplicationCreate captures the Application and reads device and app attributes once through
 * FFDevice and Utils. setPlayer copies the current player's fields. toJSON reads the stored values
 * and fetches several more at call time with the stored application, so onApplicationCreate must
 * run before it. The fields are volatile statics with no locking, so each is visible across
 * threads but the group is not updated as one unit.
 */
package com.dalmevia.kds.core.data;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import com.dalmevia.kds.core.FFPlayer;
import com.dalmevia.kds.core.utils.FFDevice;
import com.dalmevia.kds.core.utils.MSADeviceIdUtil;
import com.dalmevia.kds.core.utils.Utils;

import java.util.Locale;

import org.json.JSONObject;

public class FFAppData {

    //baseInfo

    public static volatile String sdkVersion = "";

    public static volatile String appVersion;

    public static volatile String os;

    public static volatile String osVersion;

    //channelInfo
    private static volatile String gameId = "";
    private static volatile String channel = "";

    private static volatile String androidId;
    //imei
    private static volatile String imei;

    private static volatile String gaid;

    //应用包名
    private static volatile String packageName = "";

    //cpu支持的架构
    private static volatile String cpuAbi = "";


    //DeviceInfo
    //设备id
    private static volatile String deviceId;

    //设备类型
    private static volatile String deviceType;

    //设备语言
    private static volatile String deviceLang;

    //设备时区
    private static volatile String timeZone;

    //RoleInfo
    //玩家id
    public static volatile String playerId = "";

    //玩家名字
    public static volatile String playerName = "";

    //玩家等级
    public static volatile String level = "";

    //玩家vip等级
    public static volatile String vipLevel = "";

    public static volatile String serverId = "";
    //角色创建时间
    public static volatile long playerCreateTime;

    private static volatile Application application;


    /**
     * Values are stored as given, including null; toJSON writes channel through String.valueOf, so
     * a null channel is sent as the text "null".
     */
    public static void initData(String gameId, String sdkVersion, String channel) {
        FFAppData.gameId = gameId;
        FFAppData.sdkVersion = sdkVersion;
        FFAppData.channel = channel;
    }

    /**
     * Each attribute is read only here, so later changes such as a new default locale are not
     * reflected in deviceLang or timeZone.
     */
    public static void onApplicationCreate(Application application) {
        FFAppData.application = application;
        gaid = FFDevice.getGooglePlayAdId(application);
        imei = FFDevice.getAndroidIMEI(application);
        androidId = FFDevice.getAndroidId(application);
        deviceType = FFDevice.getDeviceName();
        os = FFDevice.getOsName();
        osVersion = FFDevice.getOsVersion();
        timeZone = FFDevice.getCurrentTimeZone();
        deviceLang = FFDevice.getLanguage(Locale.getDefault());
        deviceId = FFDevice.getDeviceInstallId(application);
        appVersion = Utils.getAppVersionName(application);
        packageName = application.getPackageName();
        // Joins all supported ABIs with commas, so [arm64-v8a, armeabi-v7a] becomes
        // "arm64-v8a,armeabi-v7a"; when none are reported cpuAbi keeps its empty default.
        if (Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0) {
            StringBuilder abis = new StringBuilder();
            int size = Build.SUPPORTED_ABIS.length;
            for (int i = 0; i < size; i++) {
                abis.append(Build.SUPPORTED_ABIS[i]);
                if (i != size - 1) {
                    abis.append(",");
                }
            }
            cpuAbi = abis.toString();
        }
    }

    @Deprecated
    public static String getUserId() {
        // Always returns an empty string.
        return "";
    }

    /**
     * A null player is ignored, leaving the previous player's values in place; otherwise all six
     * fields are overwritten with whatever FFPlayer returns.
     */
    public static void setPlayer(FFPlayer player) {
        if (player != null) {
            playerId = player.getPlayerId();
            playerName = player.getPlayerName();
            playerCreateTime = player.getCreateTime();
            serverId = player.getServerId();
            level = player.getLevel();
            vipLevel = player.getVipLevel();
        }
    }

    /**
     * The error is swallowed, and the object is still returned when a put throws part way. In that
     * case it holds only the keys added before the failure.
     */
    public static JSONObject toJSON() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            // An empty advertising id triggers another lookup of both it and imei on every call,
            // so an id that was unavailable during onApplicationCreate can be picked up later.
            if (TextUtils.isEmpty(gaid)) {
                gaid = FFDevice.getGooglePlayAdId(application);
                imei = FFDevice.getAndroidIMEI(application);
            }
            // The oaid is read on every call from the map MSADeviceIdUtil returns, under the
            // MSA_OAID key, and is not cached in this class.
            json.put("oaid", MSADeviceIdUtil.getInstance().getMSADeviceId().get("MSA_OAID"));
            json.put("gaid", gaid == null ? "" : gaid);//google广告Id
            json.put("imei", imei == null ? "" : imei);//imei
            json.put("androidId", androidId == null ? "" : androidId);//Android ID
            // idfa, idfv, launchId and mac are always sent as empty strings.
            json.put("idfa", "");
            json.put("idfv", "");
            json.put("deviceIdCommon", deviceId == null ? "" : deviceId);

            json.put("deviceType", deviceType == null ? "" : deviceType);
            json.put("os", os);
            json.put("osVersion", osVersion == null ? "" : osVersion);
            json.put("timeZone", timeZone == null ? "" : timeZone);
            json.put("deviceLang", deviceLang == null ? "" : deviceLang);
            json.put("appVersion", appVersion == null ? "" : appVersion);
            json.put("pkgChannel", String.valueOf(channel));//渠道包channel
            json.put("appInstallTs", FFDevice.getFirstInstallTime(application));//app首次安装时间
            json.put("sdkVersion", sdkVersion == null ? "" : sdkVersion);
            json.put("appId", String.valueOf(packageName));
            json.put("launchId", "");
            json.put("mac", "");
            json.put("manufacturer", FFDevice.getBuildManufacturer(application));  //手机制造商信息
            json.put("board", FFDevice.getBuildBoard(application));
            json.put("brand", FFDevice.getBuildBrand(application));
            json.put("hardware", Build.HARDWARE);
            json.put("model", FFDevice.getBuildModel(application));
            json.put("product", FFDevice.getBuildProduct(application));
            json.put("device", FFDevice.getBuildDevice(application));
            json.put("cpuAbi", cpuAbi != null ? cpuAbi : "");
            json.put("ua", FFDevice.getUserAgent(application));
        } catch (Throwable ignored) {

        }
        return json;
    }
}
