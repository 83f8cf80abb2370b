/*
 * Forwards the GDPR prompt to the terms-and-policy implementation created by reflection from a
 * fixed class name. The singleton constructor makes the only creation attempt and fixes the
 * outcome in usable. Without an implementation the callback is answered false (not agreed) at
 * once; a Throwable from the implementation is logged and swallowed.
 */
package com.dalmevia.kds.core.bridges;

import android.app.Activity;

import com.dalmevia.kds.core.base.ICallback;
import com.dalmevia.kds.core.protocols.ITermsAndPolicyProtocol;
import com.dalmevia.kds.core.utils.PlainLogger;
import com.dalmevia.kds.core.utils.ReflectionUtils;

public class TermsAndPolicyPluginBridge implements ITermsAndPolicyProtocol {

    private static final String PLUGIN_IMPL_CLASS_FULL_NAME = "com.dalmevia.kds.gdpr.GDPRTermsAndPolicyPluginImpl";

    private static volatile TermsAndPolicyPluginBridge __instance = null;
    private volatile ITermsAndPolicyProtocol __PluginImplementation = null;
    private final boolean usable;

    public static TermsAndPolicyPluginBridge getInstance() {
        if (__instance == null) {
            synchronized (TermsAndPolicyPluginBridge.class) {
                if (__instance == null) {
                    __instance = new TermsAndPolicyPluginBridge();
                }
            }
        }
        return __instance;
    }

    private TermsAndPolicyPluginBridge() {
        try {
            Object instance = ReflectionUtils.createDefaultInstance(PLUGIN_IMPL_CLASS_FULL_NAME);
            if (instance instanceof ITermsAndPolicyProtocol) {
                __PluginImplementation = (ITermsAndPolicyProtocol) instance;
                PlainLogger.d("TermsAndPolicyPluginBridge Implementation Loaded Successfully");
            }
        } catch (Throwable throwable) {
            PlainLogger.w("TermsAndPolicyPluginBridge() called with throwable " + throwable);
        }
        usable = (__PluginImplementation != null);
    }

    @Override
    public void showGdpr(Activity activity, ICallback<Boolean> callback) {
        PlainLogger.d("TermsAndPolicyPluginBridge.showGdpr(...) called");
        if (!usable) {
            callback.callback(false);
            return;
        }
        try {
            __PluginImplementation.showGdpr(activity, callback);
        } catch (Throwable throwable) {
            PlainLogger.e("TermsAndPolicyPluginBridge.showGdpr(...) called ,  throwable:" + throwable.getMessage());
        }
    }
}
