/*
 * Forwards every ad protocol call to an AdsPluginProtocol implementation that is created by
 * reflection from a fixed class name. The singleton constructor makes the single creation attempt
 * and fixes the outcome in usable. Each method then returns early, or returns false for readiness
 * checks, when no implementation exists. Every forwarded call is wrapped in a catch of Throwable,
 * so a failure inside the implementation is logged and never reaches the caller.
 */
package com.dalmevia.kds.core.bridges;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

import com.dalmevia.kds.core.ad.IAdCallback;
import com.dalmevia.kds.core.protocols.AdsPluginProtocol;
import com.dalmevia.kds.core.utils.PlainLogger;
import com.dalmevia.kds.core.utils.ReflectionUtils;

public class GMAdsPluginBridge implements AdsPluginProtocol {

    /**
     * Volatile so that a thread reading it outside the lock sees a fully constructed bridge, which
     * the double-checked getInstance relies on.
     */
    private static volatile GMAdsPluginBridge __instance = null;
    /**
     * Creates the bridge on first use. The second null check inside the lock stops two racing
     * threads from each running the reflective constructor.
     */
    public static GMAdsPluginBridge getInstance() {
        if (__instance == null) {
            synchronized (GMAdsPluginBridge.class) {
                if (__instance == null) {
                    __instance = new GMAdsPluginBridge();
                }
            }
        }
        return __instance;
    }

    private static final String PLUGIN_IMPL_CLASS_FULL_NAME = "com.toolgame.sdk.ad.GMAdsPluginImpl";

    /**
     * Set at most once, in the constructor. It stays null when creation throws or yields an object
     * of another type.
     */
    private volatile AdsPluginProtocol __PluginImplementation = null;
    /**
     * Final, so whether the implementation loaded is decided once and never retried.
     */
    private final boolean usable;

    private GMAdsPluginBridge() {
        super();
        try {
            Object instance = ReflectionUtils.createDefaultInstance(PLUGIN_IMPL_CLASS_FULL_NAME);
            // An object that is not an AdsPluginProtocol is dropped without error, leaving the
            // bridge unusable just as a thrown error would.
            if (instance instanceof AdsPluginProtocol) {
                __PluginImplementation = (AdsPluginProtocol) instance;
                PlainLogger.d("GMAdsPluginBridge Implementation Loaded Successfully");
            }
        } catch (Throwable throwable) {
            PlainLogger.w("GMAdsPluginBridge() called with throwable " + throwable);
        }
        // Assigned after the try so that it gets a value on every path, including the catch.
        usable = (__PluginImplementation != null);
    }

    @Override
    public void initAd(Application application,String jsonString, IAdCallback iAdCallback, ViewGroup splashContainer) {
        PlainLogger.d("GMAdsPluginBridge.initAd(...) called");
        // Without an implementation the call is a logged no-op, and iAdCallback is not invoked.
        if (!usable) return;
        try {
            __PluginImplementation.initAd( application,jsonString, iAdCallback, splashContainer);
        } catch (Throwable throwable) {
            PlainLogger.e("GMAdsPluginBridge.initAd(...) called ,  throwable:" + throwable.getMessage());
        }
    }


    @Override
    public boolean isReadyAdReward() {
        PlainLogger.d("GMAdsPluginBridge.isReadyAdReward(...) called");
        if (!usable) return false;
        try {
            return __PluginImplementation.isReadyAdReward();
        } catch (Throwable throwable) {
            PlainLogger.e("GMAdsPluginBridge.isReadyAdReward(...) called ,  throwable:" + throwable.getMessage());
            // Failures read as not ready, so callers that check before showing will skip the ad.
            return false;
        }
    }

    @Override
    public boolean isReadyAdInterstitial() {
        PlainLogger.d("GMAdsPluginBridge.isReadyAdInterstitial(...) called");
        if (!usable) return false;
        try {
            return __PluginImplementation.isReadyAdInterstitial();
        } catch (Throwable throwable) {
            PlainLogger.e("GMAdsPluginBridge.isReadyAdInterstitial(...) called ,  throwable:" + throwable.getMessage());
            return false;
        }
    }

    @Override
    public void showAdReward(int slotStyle, int adId) {
        PlainLogger.d("GMAdsPluginBridge.showAdReward(...) called");
        if (!usable) return;
        try {
            __PluginImplementation.showAdReward( slotStyle, adId);
        } catch (Throwable throwable) {
            PlainLogger.e("GMAdsPluginBridge.showAdReward(...) called ,  throwable:" + throwable.getMessage());
        }
    }

    @Override
    public void showAdInterstitialFull(int slotStyle, int adId) {
        PlainLogger.d("GMAdsPluginBridge.showAdInterstitialFull(...) called");
        if (!usable) return;
        try {
            __PluginImplementation.showAdInterstitialFull( slotStyle, adId);
        } catch (Throwable throwable) {
            PlainLogger.e("GMAdsPluginBridge.showAdInterstitialFull(...) called ,  throwable:" + throwable.getMessage());
        }
    }

    @Override
    public void showAdInterstitial(int slotStyle, int adId) {
        PlainLogger.d("GMAdsPluginBridge.showAdInterstitial(...) called");
        if (!usable) return;
        try {
            __PluginImplementation.showAdInterstitial( slotStyle, adId);
        } catch (Throwable throwable) {
            PlainLogger.e("GMAdsPluginBridge.showAdInterstitial(...) called ,  throwable:" + throwable.getMessage());
        }
    }

    @Override
    public void registerActivity(Activity activity) {
        PlainLogger.d("GMAdsPluginBridge.registerActivity(...) called");
        if (!usable) return;
        try {
            __PluginImplementation.registerActivity(activity);
        } catch (Throwable throwable) {
            PlainLogger.e("GMAdsPluginBridge.registerActivity(...) called ,  throwable:" + throwable.getMessage());
        }
    }
}
