/*
 * Payment calls are relayed to an implementation class created by name through ReflectionUtils, so
 * core code can call the payment entry points even when that class is absent. A single lazily
 * built bridge holds the loaded DouXiaoPayPluginProtocol object and a final usable flag. Every
 * method logs, returns silently when usable is false, and otherwise delegates inside a try that
 * logs and swallows any Throwable. No method returns a value or reports the unusable case, so
 * outcomes reach callers only through whatever the implementation does with the GlobalPayListener
 * given to initPay.
 */
package com.dalmevia.kds.core.bridges;

import android.app.Activity;

import com.dalmevia.kds.core.payment.FFOrder;
import com.dalmevia.kds.core.payment.FFProduct;
import com.dalmevia.kds.core.payment.GlobalPayListener;
import com.dalmevia.kds.core.protocols.DouXiaoPayPluginProtocol;
import com.dalmevia.kds.core.utils.PlainLogger;
import com.dalmevia.kds.core.utils.ReflectionUtils;

import java.util.List;

public class DouXiaoPayPluginBridge implements DouXiaoPayPluginProtocol {

    /**
     * Volatile so the unlocked read in getInstance never observes a partly constructed bridge.
     */
    private static volatile DouXiaoPayPluginBridge __instance = null;
    /**
     * Written only in the constructor; null means no implementation and therefore usable is false.
     */
    private volatile DouXiaoPayPluginProtocol __PluginImplementation = null;
    private final boolean usable;

    /**
     * Looked up by name. An instance that does not implement DouXiaoPayPluginProtocol is discarded
     * and leaves the bridge unusable.
     */
    private static final String PLUGIN_IMPL_CLASS_FULL_NAME = "com.dalmevia.kds.minigame.pay.DouXiaoPayPluginImpl";

    /**
     * Double-checked locking on the class object: at most one bridge is ever built, even when
     * several threads call this first at the same time.
     */
    public static DouXiaoPayPluginBridge getInstance() {
        if (__instance == null) {
            synchronized (DouXiaoPayPluginBridge.class) {
                if (__instance == null) {
                    __instance = new DouXiaoPayPluginBridge();
                }
            }
        }

        return __instance;
    }

    /**
     * Never throws: a Throwable during loading is logged as a warning, and usable is then derived
     * from whether an implementation was stored.
     */
    private DouXiaoPayPluginBridge() {
        try {
            Object o = ReflectionUtils.createDefaultInstance(PLUGIN_IMPL_CLASS_FULL_NAME);
            if (o instanceof DouXiaoPayPluginProtocol) { __PluginImplementation = (DouXiaoPayPluginProtocol) o;
                PlainLogger.d("DouXiaoPayPluginBridge Implementation Loaded Successfully"); }
        } catch (Throwable th) {
            PlainLogger.w("DouXiaoPayPluginBridge() called with throwable " + th);
        }
        usable = (__PluginImplementation != null);
    }

    @Override
    public void initPay(Activity activity, GlobalPayListener payListener) {
        PlainLogger.d("DouXiaoPayPluginBridge.initPay(...) called");
        if (!usable) {
            return;
        }
        try {
            __PluginImplementation.initPay(activity, payListener);
        } catch (Throwable e) {
            PlainLogger.e("DouXiaoPayPluginBridge.initPay(...) called " + ",  throwable:" + e.getMessage());
        }
    }

    @Override
    public void enterGame() {
        PlainLogger.d("DouXiaoPayPluginBridge.enterGame(...) called");
        if (!usable) {
            return;
        }
        try {
            __PluginImplementation.enterGame();
        } catch (Throwable e) {
            PlainLogger.e("DouXiaoPayPluginBridge.enterGame(...) called " + ",  throwable:" + e.getMessage());
        }
    }

    @Override
    public void queryProductDetails(List<String> skus) {
        PlainLogger.d("DouXiaoPayPluginBridge.queryProductDetails(...) called");
        if (!usable) {
            return;
        }
        try {
            __PluginImplementation.queryProductDetails(skus);
        } catch (Throwable e) {
            PlainLogger.e("DouXiaoPayPluginBridge.queryProductDetails(...) called " + ",  throwable:" + e.getMessage());
        }
    }

    @Override
    public void pay(Activity activity, FFProduct product) {
        PlainLogger.d("DouXiaoPayPluginBridge.pay(...) called");
        if (!usable) {
            return;
        }
        try {
            __PluginImplementation.pay(activity, product);
        } catch (Throwable e) {
            PlainLogger.e("DouXiaoPayPluginBridge.pay(...) called " + ",  throwable:" + e.getMessage());
        }
    }

    @Override
    public void storeDetails() {
        PlainLogger.d("DouXiaoPayPluginBridge.storeDetails(...) called");
        if (!usable) {
            return;
        }
        try {
            __PluginImplementation.storeDetails();
        } catch (Throwable e) {
            PlainLogger.e("DouXiaoPayPluginBridge.storeDetails(...) called " + ",  throwable:" + e.getMessage());
        }
    }

    @Override
    public void handleValidOrders(FFOrder order) {
        PlainLogger.d("DouXiaoPayPluginBridge.handleValidOrders(...) called");
        if (!usable) {
            return;
        }
        try {
            __PluginImplementation.handleValidOrders(order);
        } catch (Throwable e) {
            PlainLogger.e("DouXiaoPayPluginBridge.handleValidOrders(...) called " + ",  throwable:" + e.getMessage());
        }
    }

    @Override
    public void showRefund(Activity activity) {
        PlainLogger.d("DouXiaoPayPluginBridge.showRefund(...) called");
        if (!usable) {
            return;
        }
        try {
            __PluginImplementation.showRefund(activity);
        } catch (Throwable e) {
            PlainLogger.e("DouXiaoPayPluginBridge.showRefund(...) called " + ",  throwable:" + e.getMessage());
        }
    }
}
