/*
 * Holds the string values used as state, action, source and sub-event in SDK tracking, plus static
 * helpers that send startup, login, product, payment and update events. Most helpers build a
 * property map, add the device UUID and the SDK version read from the game config, and pass the
 * map with an event name to the track plugin that PluginManager looks up by name. reportActivate
 * is the exception: it builds a JSON body and posts it to the activate endpoint over HTTP, and
 * only logs the outcome. No helper returns a value, and all of them read the shared config and
 * cache singletons.
 */
package com.drataro.core.track;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drataro.commonsdk.bean.WalleRoleInfo;
import com.drataro.commonsdk.common.SdkConfig;
import com.drataro.commonsdk.common.UUIDUtils;
import com.drataro.commonsdk.net.ApiException;
import com.drataro.commonsdk.net.HttpCallback;
import com.drataro.commonsdk.utils.AppUtils;
import com.drataro.commonsdk.utils.DeviceUtils;
import com.drataro.commonsdk.utils.Logger;
import com.drataro.commonsdk.utils.SdkConfigManager;
import com.drataro.commonsdk.utils.WalleUtils;
import com.drataro.core.utils.ApiConfig;
import com.drataro.core.utils.CacheManager;
import com.drataro.core.utils.HttpUtils;
import com.drataro.core.utils.PluginManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Track埋点工具类
 * **/
public class TrackUtils {
    /**
     * SDK初始化流程上报点位
     */
    public static String STATE_START = "start";
    /**
     * These are sent verbatim as cps_state by reportSystem and the OnReport helpers, so changing a
     * string changes the event data recorded downstream.
     */
    public static String STATE_START_SUCCESS = "startSucceeded";
    public static String STATE_START_WECHAT = "start_wechat";
    public static String STATE_CHECK_AGREEMENT = "check_agreement";
    public static String STATE_ONEKEY_UI = "show_one_key_login_ui";
    public static String STATE_SWITCH_LOGIN = "switch_login_options";
    public static String STATE_CLICKED_PRIVACY = "clicked_privacy_and_terms";
    public static String STATE_START_QQ = "start_qq";
    public static String STATE_START_ONEKEY = "start_onekey";
    public static String STATE_START_QUICK = "start_quick";
    public static String STATE_START_PHONE = "start_phone";
    public static String STATE_START_AUTO = "start_auto";
    public static String STATE_SKIP = "jumpOver";
    public static String STATE_REAL_NAME_SUCCESS = "realNameSuccess";
    public static String STATE_RESTART = "reStart";
    public static String STATE_ONEKEY_FAILED = "aliyun_token_request_failed";
    public static String STATE_START_0= "start0";
    public static String STATE_START_1= "start_1";
    public static String STATE_START_2= "start_2";
    public static String STATE_START_3= "start_3";
    public static String STATE_START_4= "start_4";
    public static String STATE_START_5= "start_5";
    public static String STATE_START_6= "start_6";
    public static String STATE_START_7= "start_7";
    public static String STATE_START_8= "start_8";

    /**
     * SDK登录流程上报点位
     */
    public static String STATE_AUTHCLIENT = "authclient";
    public static String STATE_FINISH = "finish";
    public static String STATE_FINISH_CANCELED = "finishCanceled";
    public static String STATE_FINISH_SUCCESS = "finishSucceeded";
    public static String STATE_FINISH_FAILED = "finishFailed";

    /**
     * 支付流程上报点位
     */
    public static String STATE_BILLINGCLIENT = "billingclient";
    public static String STATE_VERIFYORDER = "verifyorder";
    public static String STATE_CREATEORDER = "createorder";
    public static String STATE_SERVERVERIFY = "serververify";
    public static String STATE_CONSUME = "consume";

    /**
     * 各个流程的来源source
     */
    public static String SOURCE_REPAIR = "repair"; //登录来源补单
    /**
     * ACTION_ values fill cps_action; several repeat the STATE_ text for the same step, such as
     * billingclient and createorder, so one step can carry identical text in both fields.
     */
    public static String ACTION_AUTHCLIENT = "authclient";
    public static String ACTION_BILLINGCLIENT = "billingclient";
    public static String ACTION_VERIFYORDERR = "verifyorder"; //验证订单
    public static String ACTION_CREATEORDER = "createorder"; //创建订单
    public static String ACTION_SERVERVERIFY = "serververify"; //服务端验证
    public static String ACTION_CONSUME = "consume"; //订单消耗
    public static String ACTION_SESSION = "session";
    public static String ACTION_USER = "user";
    public static String ACTION_DEVICE = "device";
    public static String ACTION_NETWORK = "network";
    public static String ACTION_GUEST = "guest";


    /**
     * 登录流程的各个动作子事件
     */
    public static String SUB_EVENT_LOGIN = "login";
    public static String SUB_EVENT_BIND_ACOUNT = "bindAccount";
    public static String SUB_EVENT_SWITCH_ACOUNT = "switchAccount";
    public static String SUB_EVENT_ID_VERIFICATION = "id_verification";
    public static String SUB_EVENT_VN_ID_VERIFY = "vnIDVerification";


    /**
     * 统一上报系统流程事件
     */
    public static void reportSystem(String state) {
        // Sends only three properties under the cps_sdk event: the given state, the device UUID
        // and the SDK version; no user id is attached.
        HashMap<String, Object> params = new HashMap<>();
        params.put("cps_state", state);
        params.put("cps_clientuuid", UUIDUtils.getDeviceUUID(AppUtils.getApp()));
        params.put("cps_sdk_version", SdkConfigManager.getInstance().getSdkConfig().getGameConfig().getSdkVersion());
        PluginManager.getInstance().getTrackPluginByName("ThinkingDataPlugin").track("cps_sdk", params);

    }

    /**
     * 统一上报登录数据
     */
    public static void reportPassport(TrackPassportBean trackPassportBean) {
        // Stamps the caller's bean in place, so the object passed in still holds these two values
        // after the call.
        trackPassportBean.setCpsClientuuid(UUIDUtils.getDeviceUUID(AppUtils.getApp()));
        trackPassportBean.setCpsSdkVersion(SdkConfigManager.getInstance().getSdkConfig().getGameConfig().getSdkVersion());
        Gson gson = new Gson();
        // Round-trips the bean through JSON to get a map keyed by the SerializedName names; unset
        // fields are absent because Gson skips nulls, and every value comes back as a String since
        // every field is one.
        String jsonStr = gson.toJson(trackPassportBean);
        HashMap<String, Object> params = gson.fromJson(jsonStr, new TypeToken<HashMap<String, Object>>() {
        }.getType());
        PluginManager.getInstance().getTrackPluginByName("ThinkingDataPlugin").track("cps_passport", params);
    }

    /**
     * 统一上报商品信息
     */
    public static void reportProducts(String cps_source, String cps_code, String cps_msg) {
        // Unlike the other map builders, this attaches no client UUID, only source, code, message
        // and SDK version, under the cps_products event.
        HashMap<String, Object> params = new HashMap<>();
        params.put("cps_source", cps_source);
        params.put("cps_code", cps_code);
        params.put("cps_msg", cps_msg);
        params.put("cps_sdk_version", SdkConfigManager.getInstance().getSdkConfig().getGameConfig().getSdkVersion());
        PluginManager.getInstance().getTrackPluginByName("ThinkingDataPlugin").track("cps_products", params);

    }

    /**
     * 统一上报支付信息
     */
    public static void reportPayment(TrackPaymentBean trackPaymentBean) {

        // Same in-place stamping and JSON round trip as reportPassport, yielding keys such as
        // cps_clientUuid and cps_product_id from TrackPaymentBean's annotations.
        trackPaymentBean.setCpsClientUuid(UUIDUtils.getDeviceUUID(AppUtils.getApp()));
        trackPaymentBean.setCpsSdkVersion(SdkConfigManager.getInstance().getSdkConfig().getGameConfig().getSdkVersion());

        Gson gson = new Gson();
        String jsonStr = gson.toJson(trackPaymentBean);
        HashMap<String, Object> params = gson.fromJson(jsonStr, new TypeToken<HashMap<String, Object>>() {
        }.getType());
        Logger.i("数数上报支付数据：" + params);

        PluginManager.getInstance().getTrackPluginByName("ThinkingDataPlugin").track("cps_payment", params);

    }

    /**
     * 上报激活点位信息
     */
    public static void reportActivate() {
        // Held in a final local so the HTTP callback can read it; the callback checks the role id
        // again when the response arrives to choose its log label.
        final WalleRoleInfo roleInfo = WalleRoleInfo.getInstance();
        SdkConfig.GameConfig gameConfig = SdkConfigManager.getInstance().getSdkConfig().getGameConfig();


        JSONObject root = new JSONObject();

        try {
            // 已有角色时上报 create_role，否则上报 launch_start
            if (!TextUtils.isEmpty(roleInfo.getRoleId())) {
                root.put("event", "create_role");
                root.put("subEvent", "create_role");


                // The detail object gathers server and role fields, but userId comes from the
                // cached user info rather than the role object.
                JSONObject detail = new JSONObject();
                detail.put("serverId", roleInfo.getServerId());
                detail.put("serverName", roleInfo.getServerName());
                detail.put("userId", CacheManager.getInstance().getUserInfo().getUserId());
                detail.put("roleId", roleInfo.getRoleId());
                detail.put("roleName", roleInfo.getRoleName());
                detail.put("createRoleTime", roleInfo.getRoleCreateTime());
                if (!TextUtils.isEmpty(detail.toString())) {
                    // Stores a JSONObject parsed back from the detail's text rather than the
                    // detail object itself.
                    root.put("detail", new JSONObject(detail.toString()));
                }
            } else {
                root.put("event", "launch_start");
                root.put("subEvent", "launch_start");
            }

            /*
        projectId: 项目id
        channelId: 渠道id
        appId: 应用id（可选）
        deviceUuid: 设备id
        os: 系统
        packageName：应用包名
        dataVersion: 数据版本号"1.0"
        eventTag: 标签"core"
        logSource: 日志来源"sdk"
         */
            root.put("projectId", Long.parseLong(gameConfig.getGameId()));
            // Game id and channel id go through Long.parseLong; a null or non-numeric value
            // throws, the catch below logs it, and no request is sent. For example, channel id
            // "12" is sent as the number 12.
            root.put("channelId", Long.parseLong(gameConfig.getChannelId()));
            String app_id = CacheManager.getInstance().getUserInfo().getAppId();
            // appId is optional: if the cached user info has an empty or null id, the key is left
            // out entirely instead of being sent as 0.
            if (!TextUtils.isEmpty(app_id)) {
                root.put("appId", Long.parseLong(app_id));
            }
            // deviceUuid here is the install id from DeviceUtils, not the UUID that the track
            // helpers send as the client uuid.
            root.put("deviceUuid", DeviceUtils.getDeviceInstallId(AppUtils.getApp()));
            root.put("os", DeviceUtils.getOsName());
            root.put("packageName", AppUtils.getApp().getPackageName());
            root.put("dataVersion", "1.0");
            root.put("eventTag", "core");
            root.put("logSource", "sdk");
            root.put("properties", ApiConfig.getInstance().toJSON());

            // The outcome arrives only through this callback, and both branches just log it, so a
            // failed activation report is not retried here and the caller is never told.
            HttpUtils.getInstance().post(ApiConfig.getInstance().activate(), root, new HttpCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    if (!TextUtils.isEmpty(roleInfo.getRoleId())) {
                        Logger.i("create_role点位上报结果" + result);
                    } else {
                        Logger.i("launch_start点位上报结果" + result);
                    }
                }

                @Override
                public void onFailure(ApiException e) {
                    Logger.i("激活报点上报失败： " + e.getMessage());
                }
            });
        } catch (Throwable e) {
            // Catching Throwable keeps any failure while building the body, such as a number parse
            // error, from reaching the caller; the failure is only logged.
            Logger.e("TrackUtils reportActivate error: " + e.getMessage());
        }

    }


    /**
     * 支付流程上报信息
     */
    public static void OnReportPayment(String state, String source, String action, String code,
                                       String msg, String productId, String productPrice,
                                       String productCurrency, String orderId, String transId,
                                       String payload) {

        // Builds the payment map directly instead of through TrackPaymentBean, using the same key
        // names. The user id comes from the cached user info and the device UUID from WalleUtils
        // rather than UUIDUtils, and ff_account_id and roleid are never sent from here.
        Map<String, Object> map = new HashMap<>();
        map.put("cps_state", state);
        map.put("cps_source", source);
        map.put("cps_action", action);
        map.put("cps_code", code);
        map.put("cps_msg", msg);
        map.put("cps_userId", CacheManager.getInstance().getUserInfo().getUserId());
        map.put("cps_clientUuid", WalleUtils.getDeviceUUID(AppUtils.getApp()));
        map.put("cps_product_id", productId);
        map.put("cps_product_price", productPrice);
        map.put("cps_product_currency", productCurrency);
        map.put("cps_orderid", orderId);
        map.put("cps_trascationid", transId);
        map.put("cps_payload", payload);
        // Quantity is fixed at "1"; callers cannot set it on this path.
        map.put("cps_quantity", "1");
        map.put("cps_sdk_version", SdkConfigManager.getInstance().getSdkConfig().getGameConfig().getSdkVersion());//SDK版本号

        PluginManager.getInstance().getTrackPluginByName("ThinkingDataPlugin").track(
                "cps_payment", map);
        // Logs after the track call, so the logged map is the one already handed to the plugin.
        Logger.i("OnReportPayment: json======" + map);

    }

    /**
     * 登录流程上报信息
     */
    public static void OnReportPassport(String state, String subEvent, String source, String action,
                                        String code, String msg) {

        // Sends the same cps_passport event as reportPassport, but adds cps_userId from the cached
        // user info and spells the device key cps_clientUuid, whereas a bean sent through
        // reportPassport uses cps_clientuuid.
        Map<String, Object> map = new HashMap<>();
        map.put("cps_state", state);
        map.put("cps_sub_event", subEvent);
        map.put("cps_source", source);//登录来源
        map.put("cps_action", action);//登录方式
        map.put("cps_code", code);
        map.put("cps_msg", msg);
        map.put("cps_userId", CacheManager.getInstance().getUserInfo().getUserId());
        map.put("cps_clientUuid", WalleUtils.getDeviceUUID(AppUtils.getApp()));
        map.put("cps_sdk_version", SdkConfigManager.getInstance().getSdkConfig().getGameConfig().getSdkVersion());
        PluginManager.getInstance().getTrackPluginByName("ThinkingDataPlugin").track("cps_passport", map);
        Logger.i("OnReportPassport: json======" + map);

    }

    /**
     * 统一上报版本更新接口数据
     */
    public static void reportUpdateApp(String state,String code,String msg) {
        // Sends state, code and message under the cps_update event along with the SDK version, but
        // with no device UUID or user id.
        HashMap<String,Object> params = new HashMap<>();
        params.put("cps_state",state);
        params.put("cps_code",code);
        params.put("cps_msg",msg);
        params.put("cps_sdk_version", SdkConfigManager.getInstance().getSdkConfig().getGameConfig().getSdkVersion());
        PluginManager.getInstance().getTrackPluginByName("ThinkingDataPlugin").track("cps_update",params);
    }

}
