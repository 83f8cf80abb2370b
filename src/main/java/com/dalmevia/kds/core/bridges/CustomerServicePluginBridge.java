/*
 * Forwards customer-service calls to an implementation class that is created by name at run time,
 * so callers can use one fixed API whether or not that class is packaged. getInstance lazily
 * builds one shared bridge. Its constructor asks ReflectionUtils for an instance and records in
 * usable whether a CustomerServicePluginProtocol object came back. Every override logs, returns
 * early when usable is false, and otherwise delegates inside a try that logs and swallows any
 * Throwable, so implementation failures never reach the caller. Only initialize reports the
 * unusable case back, through its callback.
 */
package com.dalmevia.kds.core.bridges;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dalmevia.kds.core.utils.PlainLogger;
import com.dalmevia.kds.core.utils.ReflectionUtils;
import com.drataro.commonsdk.zwcnpros.CustomerServicePluginProtocol;
import com.drataro.commonsdk.zwcnpros.callbacks.StatusCallback;
import com.drataro.commonsdk.zwcnpros.listeners.UnreadMessageCountListener;
import com.drataro.commonsdk.zwcnpros.models.UserAccountInfo;

import java.util.HashMap;

public class CustomerServicePluginBridge extends CustomerServicePluginProtocol {

    /**
     * Volatile so that a thread seeing a non-null value in the unlocked check of getInstance also
     * sees a fully constructed bridge.
     */
    private static volatile CustomerServicePluginBridge __instance = null;
    /**
     * Assigned at most once, in the constructor; it stays null when loading fails, and usable is
     * then false.
     */
    private volatile CustomerServicePluginProtocol __PluginImplementation = null;
    /**
     * Fixed at construction, so a bridge that failed to load never becomes usable later; every
     * delegating method tests it before touching the implementation.
     */
    private final boolean usable;

    /**
     * Name passed to ReflectionUtils.createDefaultInstance; the resulting object is kept only if
     * it is a CustomerServicePluginProtocol.
     */
    private static final String PLUGIN_IMPL_CLASS_FULL_NAME = "com.dalmevia.kds.aihelp.AIHelpSupportPluginImpl";

    /**
     * Double-checked locking: the outer check skips the lock once the bridge exists, and the inner
     * check stops two threads that both saw null from each building a bridge.
     */
    public static CustomerServicePluginBridge getInstance() {
        if (__instance == null) {
            synchronized (CustomerServicePluginBridge.class) {
                if (__instance == null) {
                    __instance = new CustomerServicePluginBridge();
                }
            }
        }

        return __instance;
    }

    /**
     * Never throws: any Throwable raised while loading is caught and logged as a warning. An
     * object that loads but is not a CustomerServicePluginProtocol is dropped without any log
     * line.
     */
    private CustomerServicePluginBridge() {
        try {
            Object pluginImplementation =
                    ReflectionUtils.createDefaultInstance(PLUGIN_IMPL_CLASS_FULL_NAME);
            if (pluginImplementation instanceof CustomerServicePluginProtocol) {
                __PluginImplementation = (CustomerServicePluginProtocol) pluginImplementation;
                PlainLogger.d("AIHelp Support Plugin Implementation Loaded Successfully");
            }
        } catch (Throwable throwable) {
            PlainLogger.w("CustomerServicePluginBridge() called with throwable " + throwable);
        }
        // Computed after the try so the final field is assigned on every path, including the
        // caught-exception path.
        usable = (__PluginImplementation != null);
    }

    /**
     * Same shape as every method below: log the call, stop if unusable, then delegate with any
     * Throwable logged by message and swallowed.
     */
    @Override
    public void onApplicationCreate(Application application) {
        PlainLogger.d("CustomerServicePluginBridge.onApplicationCreate(...) called");
        if (!usable) {
            return;
        }
        try {
            __PluginImplementation.onApplicationCreate(application);
        } catch (Throwable e) {
            PlainLogger.e("CustomerServicePluginBridge.onApplicationCreate(...) called " + ",  throwable:" + e.getMessage());
        }
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle bundle) {
        PlainLogger.d("CustomerServicePluginBridge.onActivityCreate(...) called");
        if (!usable) {
            return;
        }
        try {
            __PluginImplementation.onActivityCreate(activity, bundle);
        } catch (Throwable e) {
            PlainLogger.e("CustomerServicePluginBridge.onActivityCreate(...) called " + ",  throwable:" + e.getMessage());
        }
    }

    @Override
    public void initialize(Activity activity, HashMap<String, Object> info, StatusCallback statusCallback) {
        PlainLogger.d("CustomerServicePluginBridge.initialize(...) called");
        // Unlike the other methods, the unusable case is reported, with false passed to the
        // callback at once. statusCallback must be non-null, because this call sits outside the
        // try. If the implementation throws, the bridge only logs the error and does not call the
        // callback itself.
        if (!usable) {
            statusCallback.onFinished(false);
            return;
        }
        try {
            __PluginImplementation.initialize(activity, info, statusCallback);
        } catch (Throwable e) {
            PlainLogger.e("CustomerServicePluginBridge.initialize(...) called " + ",  throwable:" + e.getMessage());
        }
    }

    @Override
    public void showCustomerServiceHelpUI(HashMap<String, Object> params) {
        PlainLogger.d("CustomerServicePluginBridge.showCustomerServiceHelpUI(...) called");
        if (!usable) {
            return;
        }
        try {
            __PluginImplementation.showCustomerServiceHelpUI(params);
        } catch (Throwable e) {
            PlainLogger.e("CustomerServicePluginBridge.showCustomerServiceHelpUI(...) called " + ",  throwable:" + e.getMessage());
        }
    }

    @Override
    public void updateUserInfo(UserAccountInfo userAccountInfo) {
        PlainLogger.d("CustomerServicePluginBridge.updateUserInfo(...) called");
        if (!usable) {
            return;
        }
        try {
            __PluginImplementation.updateUserInfo(userAccountInfo);
        } catch (Throwable e) {
            PlainLogger.e("CustomerServicePluginBridge.updateUserInfo(...) called " + ",  throwable:" + e.getMessage());
        }
    }

    @Override
    public void resetUserInfo() {
        PlainLogger.d("CustomerServicePluginBridge.resetUserInfo(...) called");
        if (!usable) {
            return;
        }
        try {
            __PluginImplementation.resetUserInfo();
        } catch (Throwable e) {
            PlainLogger.e("CustomerServicePluginBridge.resetUserInfo(...) called " + ",  throwable:" + e.getMessage());
        }
    }

    @Override
    public void setUnreadMessageCountListener(UnreadMessageCountListener unreadMessageCountListener) {
        PlainLogger.d("CustomerServicePluginBridge.setUnreadMessageCountListener(...) called");
        if (!usable) {
            return;
        }
        try {
            __PluginImplementation.setUnreadMessageCountListener(unreadMessageCountListener);
        } catch (Throwable e) {
            PlainLogger.e("CustomerServicePluginBridge.setUnreadMessageCountListener(...) called " + ",  throwable:" + e.getMessage());
        }
    }

    @Override
    public void setPushToken(String token) {
        PlainLogger.d("CustomerServicePluginBridge.setPushToken(...) called");
        if (!usable) {
            return;
        }
        try {
            __PluginImplementation.setPushToken(token);
        } catch (Throwable e) {
            PlainLogger.e("CustomerServicePluginBridge.setPushToken(...) called " + ",  throwable:" + e.getMessage());
        }
    }
}
