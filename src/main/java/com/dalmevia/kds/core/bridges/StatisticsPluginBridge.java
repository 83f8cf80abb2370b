/*
 * Implements the statistics protocol by forwarding a few events to PluginManager track plugins and
 * only logging the rest. Register and login each track a fixed event name with a one-entry map.
 * Purchase builds a TrackPaymentBean from device, SDK-config and optional order data, converts it
 * through Gson into a map and tracks it as "sdk_payment". sendEvent parses a JSON string into a
 * map and routes it by a type code, either to one named track plugin or to PluginManager.track.
 * Unlike the reflective bridges, it has no implementation to load and no usable flag.
 */
package com.dalmevia.kds.core.bridges;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.dalmevia.kds.core.payment.FFOrder;
import com.dalmevia.kds.core.protocols.StatisticsPluginProtocol;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drataro.commonsdk.common.UUIDUtils;
import com.drataro.commonsdk.utils.AppUtils;
import com.drataro.commonsdk.utils.Logger;
import com.drataro.commonsdk.utils.SdkConfigManager;
import com.drataro.core.track.TrackPaymentBean;
import com.drataro.core.track.TrackUtils;
import com.drataro.core.utils.PluginManager;

import java.util.HashMap;
import java.util.Map;

public class StatisticsPluginBridge implements StatisticsPluginProtocol {

    private static final String TAG = "StatisticsPluginBridge#";
    private static volatile StatisticsPluginBridge __instance = null;

    /**
     * A single Gson instance is reused for the round trip in purchase and for parsing in
     * sendEvent.
     */
    private final Gson gson = new Gson();

    public static StatisticsPluginBridge getInstance() {
        if (__instance == null) {
            synchronized (StatisticsPluginBridge.class) {
                if (__instance == null) {
                    __instance = new StatisticsPluginBridge();
                }
            }
        }
        return __instance;
    }


    private StatisticsPluginBridge() {
        super();
    }

    @Override
    public void preInit(Application app) {
        Logger.i(TAG + "preInit(...) called");
    }

    @Override
    public void init(Activity activity) {
        Logger.i(TAG + "init(...) called");
    }

    @Override
    public void start() {
        Logger.i(TAG + "start(...) called");
    }

    @Override
    public void register(String loginType, String userId) {
        Logger.i(TAG + "register(...) called");

        // Each call builds a fresh map, so nothing carries over between events.
        Map<String, Object> params = new HashMap<>();
        params.put("loginType",loginType);
        PluginManager.getInstance().track("sdk_register",
                params);
    }

    @Override
    public void login(String loginType, String userId) {
        Logger.i(TAG + "login(...) called");

        Map<String, Object> params = new HashMap<>();
        params.put("loginType",loginType);
        PluginManager.getInstance().track("sdk_login",
                params);
    }

    @Override
    public void setOrder(FFOrder order) {
        Logger.i(TAG + "setOrder(...) called");
    }

    @Override
    public void purchase(boolean isPaySuccess, FFOrder order) {
        Logger.i(TAG + "purchase(...) called");

        // Fields that do not depend on the order are set first. As a result, a null order still
        // yields a payment event with state, action, code "0", device id and SDK version.
        TrackPaymentBean payload = new TrackPaymentBean()
                // 事件状态（消耗）
                .setCpsState(TrackUtils.STATE_CONSUME)
                // 事件名称（用户行为）
                .setCpsAction(TrackUtils.ACTION_USER)
                // 代码
                .setCpsCode("0")
                // 设备ID
                .setCpsClientUuid(UUIDUtils.getDeviceUUID(AppUtils.getApp()))
                // 当前SDK版本号
                .setCpsSdkVersion(
                        SdkConfigManager.getInstance().getSdkConfig()
                                .getGameConfig().getSdkVersion()
                );
        // Order fields are added only for a non-null order. The amount and user id are turned into
        // strings with String.valueOf, while the user id is also passed unconverted to
        // setFf_account_id.
        if (null != order) {
            payload
                    // 支付类型
                    .setCpsSource(order.getChannel())
                    // 商品ID
                    .setCpsProductId(order.getProductId())
                    // 商品价格
                    .setCpsProductPrice(String.valueOf(order.getAmount()))
                    // 用户ID
                    .setCpsUserId(String.valueOf(order.getUserId()))
                    // 订单ID
                    .setCpsOrderId(order.getOrderId())
                    .setFf_account_id(order.getUserId())
                    .setRoleid(order.getPlayerId());


        }

        // Serializes the bean and parses it back, so track receives a map keyed by the bean's
        // serialized field names. With Gson defaults, null fields are left out of the JSON, so
        // unset order fields drop out, and numbers come back as Double values.
        HashMap<String, Object> params = gson.fromJson(
                gson.toJson(payload),
                new TypeToken<HashMap<String, Object>>() {
                }.getType());

        PluginManager.getInstance().track("sdk_payment",
                params);
    }

    @Override
    public void exit() {
        Logger.i(TAG + "exit() called");
    }

    @Override
    public void onGameUpgradeRole(int game_level) {
        Logger.i(TAG + "onGameUpgradeRole(...) called");
    }

    @Override
    public void onGameCreateRole(String role_name) {
        Logger.i(TAG + "onGameCreateRole(...) called");
    }

    @Override
    public void sendEvent(Activity activity, String eventName, String params, String type) {
        Logger.i(TAG + "sendEvent(...) called" + " , eventName:" + eventName + " , type:" + type);

        // params is expected to be a JSON object string. For a null params string Gson returns
        // null, and that null map is passed on as is.
        HashMap<String, Object> request = gson.fromJson(params,
                new TypeToken<HashMap<String, Object>>() {
                }.getType());

        // Type codes are matched exactly and case-sensitively. TextUtils.equals accepts a null
        // type, which then falls through to the default branch.
        if (TextUtils.equals("TT", type)) {
            PluginManager.getInstance().getTrackPluginByName("JuLiangPlugin")
                    .track(eventName, request);
        } else if (TextUtils.equals("RY", type)) {
            PluginManager.getInstance().getTrackPluginByName("ReYunPlugin")
                    .track(eventName, request);

        } else if (TextUtils.equals("GDT", type)) {
            PluginManager.getInstance().getTrackPluginByName("GdtPlugin")
                    .track(eventName, request);

        } else {
            // Any other or missing type goes through PluginManager.track, the same path used by
            // register, login and purchase.
            PluginManager.getInstance().track(eventName, request);
        }


    }

    @Override
    public void onPause(Activity activity) {
        Logger.i(TAG + "onPause(...) called");
        // Pause and resume are the only lifecycle calls passed on, and the activity argument is
        // not forwarded.
        PluginManager.getInstance().onPause();
    }

    @Override
    public void onResume(Activity activity) {
        Logger.i(TAG + "onResume(...) called");
        PluginManager.getInstance().onResume();
    }

    @Override
    public void setAdShow(String adType, String adArea, String adName) {
        // Ad show and click reports are only logged; no track call is made.
        Logger.i(TAG + "setAdShow(...) called");
    }

    @Override
    public void setAdClick(String adType, String adArea) {
        Logger.i(TAG + "setAdClick(...) called");
    }
}
