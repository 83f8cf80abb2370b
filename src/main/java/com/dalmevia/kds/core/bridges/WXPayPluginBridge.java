/*
 * Forwards the payment protocol to a WXPayPluginProtocol implementation created by reflection from
 * a fixed class name. The singleton constructor makes the only creation attempt, and the final
 * usable flag records whether it succeeded. Every method logs, returns silently when unusable, and
 * otherwise delegates inside a catch of Throwable that only logs. The GlobalPayListener given to
 * initPay is passed straight to the implementation and is not stored here, so results reach the
 * caller only through the implementation.
 */
package com.dalmevia.kds.core.bridges;

import android.app.Activity;

import com.dalmevia.kds.core.payment.FFOrder;
import com.dalmevia.kds.core.payment.FFProduct;
import com.dalmevia.kds.core.payment.GlobalPayListener;
import com.dalmevia.kds.core.protocols.WXPayPluginProtocol;
import com.dalmevia.kds.core.utils.PlainLogger;
import com.dalmevia.kds.core.utils.ReflectionUtils;

import java.util.List;

public class WXPayPluginBridge implements WXPayPluginProtocol {

    /**
     * Volatile so that the double-checked getInstance publishes a fully constructed bridge to
     * every thread.
     */
    private static volatile WXPayPluginBridge __instance = null;
    private static final String PLUGIN_IMPL_CLASS_FULL_NAME = "com.dalmevia.kds.platform.wxpay.WXPayPluginImpl";
    /**
     * Null unless reflective creation returns a WXPayPluginProtocol, and it is written only in the
     * constructor.
     */
    private volatile WXPayPluginProtocol __PluginImplementation = null;
    private final boolean usable;

    /**
     * 支付渠道名称
     */
    public static String BI_PAYMENT_SOURCE = "wechat";

    public static WXPayPluginBridge getInstance() {
        if (__instance == null) {
            synchronized (WXPayPluginBridge.class) {
                if (__instance == null) {
                    __instance = new WXPayPluginBridge();
                }
            }
        }
        return __instance;
    }


    private WXPayPluginBridge() {
        super();
        try {
            Object instance = ReflectionUtils.createDefaultInstance(PLUGIN_IMPL_CLASS_FULL_NAME);
            // An object of any other type is ignored without error, which leaves the bridge
            // unusable.
            if (instance instanceof WXPayPluginProtocol) {
                __PluginImplementation = (WXPayPluginProtocol) instance;
                PlainLogger.d("WXPayPluginBridge Implementation Loaded Successfully");
            }
        } catch (Throwable throwable) {
            PlainLogger.w("WXPayPluginBridge() called with throwable " + throwable);
        }
        // Evaluated after the try and catch so that the final field is assigned on every path.
        usable = (__PluginImplementation != null);
    }

    /**
     * 初始化支付
     *
     * @param activity 上下文对象
     * @param callback 支付的回调接口
     */
    @Override
    public void initPay(Activity activity, GlobalPayListener callback) {
        PlainLogger.d("WXPayPluginBridge.initPay(...) called");
        // When unusable, initPay returns without calling the callback, so a caller waiting on it
        // is never notified.
        if (!usable) return;
        try {
            __PluginImplementation.initPay(activity, callback);
        } catch (Throwable throwable) {
            PlainLogger.e("WXPayPluginBridge.initPay(...) called ,  throwable:" + throwable.getMessage());
        }
    }

    /**
     * 进入游戏后调用接口
     */
    @Override
    public void enterGame() {
        PlainLogger.d("WXPayPluginBridge.enterGame(...) called");
        if (!usable) return;
        try {
            __PluginImplementation.enterGame();
        } catch (Throwable throwable) {
            PlainLogger.e("WXPayPluginBridge.enterGame(...) called ,  throwable:" + throwable.getMessage());
        }
    }

    /**
     * 查询商品的详细信息
     *
     * @param productIds 商品的ID列表
     */
    @Override
    public void queryProductDetails(List<String> productIds) {
        PlainLogger.d("WXPayPluginBridge.queryProductDetails(...) called");
        if (!usable) return;
        try {
            __PluginImplementation.queryProductDetails(productIds);
        } catch (Throwable throwable) {
            PlainLogger.e("WXPayPluginBridge.queryProductDetails(...) called ,  throwable:" + throwable.getMessage());
        }
    }

    /**
     * 支付接口方法
     *
     * @param activity 上下文对象
     * @param product  需要支付的商品
     */
    @Override
    public void pay(Activity activity, FFProduct product) {
        PlainLogger.d("WXPayPluginBridge.pay(...) called");
        // Payment on an unusable bridge returns silently. No listener is told, since this bridge
        // holds none.
        if (!usable) return;
        try {
            __PluginImplementation.pay(activity, product);
        } catch (Throwable throwable) {
            PlainLogger.e("WXPayPluginBridge.pay(...) called ,  throwable:" + throwable.getMessage());
        }
    }

    /**
     * 已购商品查询
     */
    @Override
    public void storeDetails() {
        PlainLogger.d("WXPayPluginBridge.storeDetails(...) called");
        if (!usable) return;
        try {
            __PluginImplementation.storeDetails();
        } catch (Throwable throwable) {
            PlainLogger.e("WXPayPluginBridge.storeDetails(...) called ,  throwable:" + throwable.getMessage());
        }
    }

    /**
     * 处理有效订单
     *
     * @param order SDK生成的订单对象
     */
    @Override
    public void handleValidOrders(FFOrder order) {
        PlainLogger.d("WXPayPluginBridge.handleValidOrders(...) called");
        if (!usable) return;
        try {
            // The order is handed over unchanged, and a Throwable from the implementation is
            // logged and swallowed.
            __PluginImplementation.handleValidOrders(order);
        } catch (Throwable throwable) {
            PlainLogger.e("WXPayPluginBridge.handleValidOrders(...) called ,  throwable:" + throwable.getMessage());
        }
    }
}
