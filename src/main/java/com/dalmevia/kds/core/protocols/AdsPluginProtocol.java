/*
 * What an ads plug-in offers: set-up with its config JSON, readiness checks, showing rewarded and
 * interstitial ads, and activity registration.
 */
package com.dalmevia.kds.core.protocols;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

import com.dalmevia.kds.core.ad.IAdCallback;

public interface AdsPluginProtocol {

    void initAd(Application application, String jsonString, IAdCallback adCallback, ViewGroup splashContainer);

    boolean isReadyAdReward();

    boolean isReadyAdInterstitial();

    void showAdReward(int slotStyle, int adId);

    void showAdInterstitialFull(int slotStyle, int adId);

    void showAdInterstitial(int slotStyle, int adId);

    void registerActivity(Activity activity);
}
