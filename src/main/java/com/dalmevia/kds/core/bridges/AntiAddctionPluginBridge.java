/*
 * Forwards anti-addiction calls to an implementation created by reflection from a fixed class
 * name. These cover heartbeat listener registration, the age check, payment checks, payment
 * recording and the age-tip overlay. The singleton resolves that class once and sets usable from
 * the result. Every method logs, returns immediately when no implementation was loaded, and
 * otherwise delegates, logging and swallowing any throwable. No method here invokes the listeners
 * it receives, so without an implementation callers waiting on an AntiAddctListener get no reply.
 */
package com.dalmevia.kds.core.bridges;

import android.app.Activity;

import com.dalmevia.kds.core.antiaddct.AntiAddctListener;
import com.dalmevia.kds.core.protocols.AntiAddctionPluginProtocol;
import com.dalmevia.kds.core.utils.PlainLogger;
import com.dalmevia.kds.core.utils.ReflectionUtils;

/**
 * 防沉迷的代理转接类
 */
public class AntiAddctionPluginBridge implements AntiAddctionPluginProtocol {
    private static final String PLUGIN_IMPL_CLASS_FULL_NAME = "" +
            "com.dalmevia.kds.antiaddict.AntiAddctionPluginImpl";

    private final boolean usable;
    private volatile AntiAddctionPluginProtocol __PluginImplementation = null;

    private volatile static AntiAddctionPluginBridge __instance;

    public static AntiAddctionPluginBridge getInstance() {
        if (__instance == null) {
            synchronized (AntiAddctionPluginBridge.class) {
                if (__instance == null) {
                    __instance = new AntiAddctionPluginBridge();
                }
            }
        }
        return __instance;
    }

    /**
     * Creation failures are logged as warnings, while a non-matching object is dropped silently.
     * Both leave the bridge unusable.
     */
    private AntiAddctionPluginBridge() {
        try {
            final Object instance = ReflectionUtils.createDefaultInstance(PLUGIN_IMPL_CLASS_FULL_NAME);
            if (instance instanceof AntiAddctionPluginProtocol) {
                this.__PluginImplementation = (AntiAddctionPluginProtocol) instance;
                PlainLogger.d("AntiAddctionPluginBridge Implementation Loaded Successfully");
            }
        } catch (Throwable throwable) {
            PlainLogger.w("AntiAddctionPluginBridge() called with throwable " + throwable);
        }
        this.usable = this.__PluginImplementation != null;
    }

    @Override
    public void setHeartCallback(AntiAddctListener pListener) {
        PlainLogger.d("AntiAddctionPluginBridge.setHeartCallback(...) called");
        // Without an implementation the listener is not stored anywhere, so no heartbeat callbacks
        // will arrive.
        if (!this.usable) return;
        try {
            this.__PluginImplementation.setHeartCallback(pListener);
        } catch (Throwable throwable) {
            PlainLogger.e("AntiAddctionPluginBridge.setHeartCallback(...) called ,  throwable:" + throwable.getMessage());
        }
    }

    @Override
    public void antiaddictCheck(Activity activity, AntiAddctListener pListener, String pPayNum) {
        PlainLogger.d("AntiAddctionPluginBridge.antiaddictCheck(...) called");
        // pPayNum is passed through unchanged. No check result is delivered when the bridge is
        // unusable or the implementation throws.
        if (!this.usable) return;
        try {
            this.__PluginImplementation.antiaddictCheck(activity,pListener,pPayNum);
        } catch (Throwable throwable) {
            PlainLogger.e("AntiAddctionPluginBridge.antiaddictCheck(...) called ,  throwable:" + throwable.getMessage());
        }
    }

    @Override
    public void paycheck(String pPreAmount, AntiAddctListener pListener) {
        PlainLogger.d("AntiAddctionPluginBridge.paycheck(...) called");
        // pPreAmount is passed on as the same string, without parsing or validation here.
        if (!this.usable) return;
        try {
            this.__PluginImplementation.paycheck(pPreAmount,pListener);
        } catch (Throwable throwable) {
            PlainLogger.e("AntiAddctionPluginBridge.paycheck(...) called ,  throwable:" + throwable.getMessage());
        }
    }

    @Override
    public void AddPayNum(String pPayNum) {
        PlainLogger.d("AntiAddctionPluginBridge.AddPayNum(...) called");
        // Recording a payment is skipped entirely when unusable, and only the debug log above is
        // left as a trace.
        if (!this.usable) return;
        try {
            this.__PluginImplementation.AddPayNum(pPayNum);
        } catch (Throwable throwable) {
            PlainLogger.e("AntiAddctionPluginBridge.AddPayNum(...) called ,  throwable:" + throwable.getMessage());
        }
    }

    @Override
    public void HideAgeTips() {
        PlainLogger.d("AntiAddctionPluginBridge.HideAgeTips(...) called");
        if (!this.usable) return;
        try {
            this.__PluginImplementation.HideAgeTips();
        } catch (Throwable throwable) {
            PlainLogger.e("AntiAddctionPluginBridge.HideAgeTips(...) called ,  throwable:" + throwable.getMessage());
        }
    }

    @Override
    public void ShowAgeTips(Activity activity, int pGravity, int pMarginX, int pMarginY, int pSizeWidth, int pSizeHeight, String pBackground) {
        PlainLogger.d("AntiAddctionPluginBridge.ShowAgeTips(...) called");
        // Gravity, margin, size and background values are forwarded as given, with no range checks
        // here.
        if (!this.usable) return;
        try {
            this.__PluginImplementation.ShowAgeTips(activity,pGravity,pMarginX,pMarginY,pSizeWidth,pSizeHeight,pBackground);
        } catch (Throwable throwable) {
            PlainLogger.e("AntiAddctionPluginBridge.ShowAgeTips(...) called ,  throwable:" + throwable.getMessage());
        }
    }
}
