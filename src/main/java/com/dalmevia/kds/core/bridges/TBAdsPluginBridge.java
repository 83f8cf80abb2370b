/*
 * Forwards the ad protocol to an AdsPluginProtocol implementation created by reflection from a
 * fixed class name. The singleton constructor makes one creation attempt and fixes the outcome in
 * a final usable flag. Each forwarded method returns early, or returns false, when that attempt
 * failed, and it logs any Throwable instead of rethrowing it. Initialisation, both readiness
 * checks, reward display and activity registration are forwarded. Both interstitial show methods
 * are empty, whatever the flag says.
 */
package com.dalmevia.kds.core.bridges;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

import com.dalmevia.kds.core.ad.IAdCallback;
import com.dalmevia.kds.core.protocols.AdsPluginProtocol;
import com.dalmevia.kds.core.utils.PlainLogger;
import com.dalmevia.kds.core.utils.ReflectionUtils;

public class TBAdsPluginBridge implements AdsPluginProtocol {
    /**
     * Volatile so that the double-checked getInstance never hands out a partly constructed bridge.
     */
    private static volatile TBAdsPluginBridge __instance = null;
    public static TBAdsPluginBridge getInstance() {
        if (__instance == null) {
            synchronized (TBAdsPluginBridge.class) {
                if (__instance == null) {
                    __instance = new TBAdsPluginBridge();
                }
            }
        }
        return __instance;
    }

    private static final String PLUGIN_IMPL_CLASS_FULL_NAME = "com.zalrolio.sdk.ad.TBAdsPluginImpl";

    /**
     * Assigned at most once, in the constructor. It stays null if creation throws or returns an
     * object that is not an AdsPluginProtocol.
     */
    private volatile AdsPluginProtocol __PluginImplementation = null;
    private final boolean usable;

    private TBAdsPluginBridge() {
        super();
        try {
            Object instance = ReflectionUtils.createDefaultInstance(PLUGIN_IMPL_CLASS_FULL_NAME);
            if (instance instanceof AdsPluginProtocol) {
                __PluginImplementation = (AdsPluginProtocol) instance;
                PlainLogger.d("TBAdsPluginBridge Implementation Loaded Successfully");
            }
        } catch (Throwable throwable) {
            PlainLogger.w("TBAdsPluginBridge() called with throwable " + throwable);
        }
        // Decided after the try so that it has a value even when the catch ran. It is never
        // retried later.
        usable = (__PluginImplementation != null);
    }

    @Override
    public void initAd(Application application,String jsonString, IAdCallback iAdCallback, ViewGroup splashContainer) {
        PlainLogger.d("TBAdsPluginBridge.initAd(...) called");
        if (!usable) return;
        try {
            __PluginImplementation.initAd(application,jsonString, iAdCallback, splashContainer);
        } catch (Throwable throwable) {
            PlainLogger.e("TBAdsPluginBridge.initAd(...) called ,  throwable:" + throwable.getMessage());
        }
    }

    @Override
    public boolean isReadyAdReward() {
        PlainLogger.d("TBAdsPluginBridge.isReadyAdReward(...) called");
        // With no implementation, reward readiness is reported as false rather than throwing.
        if (!usable) return false;
        try {
            return __PluginImplementation.isReadyAdReward();
        } catch (Throwable throwable) {
            PlainLogger.e("TBAdsPluginBridge.isReadyAdReward(...) called ,  throwable:" + throwable.getMessage());
            // A failure inside the implementation is also reported as not ready.
            return false;
        }
    }

    @Override
    public boolean isReadyAdInterstitial() {
        PlainLogger.d("TBAdsPluginBridge.isReadyAdInterstitial(...) called");
        if (!usable) return false;
        try {
            return __PluginImplementation.isReadyAdInterstitial();
        } catch (Throwable throwable) {
            PlainLogger.e("TBAdsPluginBridge.isReadyAdInterstitial(...) called ,  throwable:" + throwable.getMessage());
            return false;
        }
    }

    @Override
    public void showAdReward(int slotStyle, int adId) {
        PlainLogger.d("TBAdsPluginBridge.showAdReward(...) called");
        if (!usable) return;
        try {
            __PluginImplementation.showAdReward( slotStyle, adId);
        } catch (Throwable throwable) {
            PlainLogger.e("TBAdsPluginBridge.showAdReward(...) called ,  throwable:" + throwable.getMessage());
        }
    }

    /**
     * Empty even when usable, so a full-screen interstitial request never reaches the
     * implementation.
     */
    @Override
    public void showAdInterstitialFull(int slotStyle, int adId) {
      //donothing
    }

    @Override
    public void showAdInterstitial(int slotStyle, int adId) {
        //donothing
    }

    @Override
    public void registerActivity(Activity activity) {
        PlainLogger.d("TBAdsPluginBridge.registerActivity(...) called");
        // Registration is skipped entirely when no implementation loaded; nothing is kept for a
        // later retry.
        if (!usable) return;
        try {
            __PluginImplementation.registerActivity(activity);
        } catch (Throwable throwable) {
            PlainLogger.e("TBAdsPluginBridge.registerActivity(...) called ,  throwable:" + throwable.getMessage());
        }
    }
}
