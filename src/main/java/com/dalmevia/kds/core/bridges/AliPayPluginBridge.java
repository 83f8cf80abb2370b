/*
 * Forwards Alipay payment calls to an implementation object created by reflection from a fixed
 * class name. The lookup happens once, when getInstance first builds the singleton, and its
 * outcome is fixed in usable. Each method logs the call and returns silently when no
 * implementation was loaded. Otherwise it delegates, logging and swallowing anything the
 * implementation throws. Without an implementation nothing is delegated, and no listener passed in
 * is ever notified.
 */
package com.dalmevia.kds.core.bridges;

import android.app.Activity;

import com.dalmevia.kds.core.payment.FFOrder;
import com.dalmevia.kds.core.payment.FFProduct;
import com.dalmevia.kds.core.payment.GlobalPayListener;
import com.dalmevia.kds.core.protocols.AliPayPluginProtocol;
import com.dalmevia.kds.core.utils.LogUtil;
import com.dalmevia.kds.core.utils.ReflectionUtils;

import java.util.List;

public class AliPayPluginBridge implements AliPayPluginProtocol {
    /**
     * Fully qualified name handed to ReflectionUtils. If no AliPayPluginProtocol instance results
     * from it, the bridge stays unusable for the life of the singleton.
     */
    private static final String PLUGIN_IMPL_CLASS_FULL_NAME = "" +
            "com.dalmevia.kds.platform.alipay.AliPayPluginImpl";
    private static final String TAG = "AliPayPluginBridge";

    /**
     * Set once in the constructor. It is true exactly when a protocol implementation was obtained.
     */
    private final boolean usable;
    private volatile AliPayPluginProtocol __PluginImplementation = null;

    private volatile static AliPayPluginBridge __instance;

    public static AliPayPluginBridge getInstance() {
        if (__instance == null) {
            synchronized (AliPayPluginBridge.class) {
                if (__instance == null) {
                    __instance = new AliPayPluginBridge();
                }
            }
        }
        return __instance;
    }

    /**
     * A failure while creating the instance, or an object that does not implement
     * AliPayPluginProtocol, is ignored here and leaves __PluginImplementation null.
     */
    private AliPayPluginBridge() {
        try {
            final Object instance = ReflectionUtils.createDefaultInstance(PLUGIN_IMPL_CLASS_FULL_NAME);
            if (instance instanceof AliPayPluginProtocol) {
                this.__PluginImplementation = (AliPayPluginProtocol) instance;
                LogUtil.d(TAG, "AliPayPlugin Implementation Loaded Successfully");
            }
        } catch (Throwable throwable) {
        }
        this.usable = this.__PluginImplementation != null;
    }

    @Override
    public void initPay(Activity activity, GlobalPayListener pPayListener) {
        LogUtil.d(TAG, "initPay(...) called");
        // Returns early without notifying pPayListener, so initialization simply does nothing when
        // unusable.
        if (!this.usable) return;

        try {
            this.__PluginImplementation.initPay(activity, pPayListener);
        } catch (Throwable throwable) {
            LogUtil.e(TAG, "initPay(...) called with error: " + throwable.getMessage());
        }
    }

    @Override
    public void enterGame() {
        LogUtil.d(TAG, "enterGame() called");
        if (!this.usable) return;

        try {
            this.__PluginImplementation.enterGame();
        } catch (Throwable throwable) {
            LogUtil.e(TAG, "enterGame() called with error: " + throwable.getMessage());
        }
    }

    @Override
    public void queryProductDetails(List<String> pProductId) {
        LogUtil.d(TAG, "queryProductDetails(...) called");
        if (!this.usable) return;

        try {
            this.__PluginImplementation.queryProductDetails(pProductId);
        } catch (Throwable throwable) {
            LogUtil.e(TAG, "queryProductDetails(...) called with error: " + throwable.getMessage());
        }
    }

    @Override
    public void pay(Activity activity, FFProduct product) {
        LogUtil.d(TAG, "pay(...) called");
        // When the bridge is unusable, or the implementation throws, pay returns normally and the
        // caller gets no result for product.
        if (!this.usable) return;

        try {
            this.__PluginImplementation.pay(activity, product);
        } catch (Throwable throwable) {
            LogUtil.e(TAG, "pay(...) called with error: " + throwable.getMessage());
        }
    }

    @Override
    public void storeDetails() {
        LogUtil.d(TAG, "storeDetails() called");
        if (!this.usable) return;

        try {
            this.__PluginImplementation.storeDetails();
        } catch (Throwable throwable) {
            LogUtil.e(TAG, "storeDetails() called with error: " + throwable.getMessage());
        }
    }

    @Override
    public void handleValidOrders(FFOrder pOrderInfo) {
        LogUtil.d(TAG, "handleValidOrders(...) called");
        // Follows the same guard-and-forward pattern as the other methods. With no implementation
        // the order is not handled, and nothing reports that.
        if (!this.usable) return;

        try {
            this.__PluginImplementation.handleValidOrders(pOrderInfo);
        } catch (Throwable throwable) {
            LogUtil.e(TAG, "handleValidOrders(...) called with error: " + throwable.getMessage());
        }
    }
}
