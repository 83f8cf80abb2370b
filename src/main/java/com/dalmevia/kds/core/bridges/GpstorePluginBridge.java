/*
 * Store review through the Walle store plug-in that PluginManager holds: like
 * StatisticsPluginBridge it loads nothing itself, and it turns the plug-in's status into the
 * review listener's result.
 */
package com.dalmevia.kds.core.bridges;

import android.app.Activity;

import com.dalmevia.kds.core.listener.IReviewListener;
import com.dalmevia.kds.core.utils.PlainLogger;
import com.drataro.commonsdk.zwcnpros.callbacks.StatusCallback;
import com.drataro.core.utils.PluginManager;

public class GpstorePluginBridge {

    private static volatile GpstorePluginBridge __instance = null;

    public static GpstorePluginBridge getInstance() {
        if (__instance == null) {
            synchronized (GpstorePluginBridge.class) {
                if (__instance == null) {
                    __instance = new GpstorePluginBridge();
                }
            }
        }
        return __instance;
    }

    private GpstorePluginBridge() {
    }

    /**
     * The store plug-in shows the review on its own activity, so activity is only logged.
     */
    public void requestReview(Activity activity, final IReviewListener listener) {
        PlainLogger.d("GpstorePluginBridge.requestReview(...) called from " + activity);
        PluginManager.getInstance().showStoreReview(new StatusCallback() {
            @Override
            public void onFinished(boolean success) {
                listener.OnReviewCompleteListener(success);
            }
        });
    }
}
