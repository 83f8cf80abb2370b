/*
 * Implements the host's ads plugin protocol for rewarded video only. initAd parses the JSON
 * configuration into CPSSDKConfig_ToBid before TBAdsFactory starts the SDK, because SDK start
 * reads those ids. Readiness and reward show calls are logged and delegated to TBAdsFactory.
 * Interstitial shows and activity registration do nothing, and interstitial readiness is always
 * false.
 */
package com.zalrolio.sdk.ad;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

import com.dalmevia.kds.core.ad.IAdCallback;
import com.dalmevia.kds.core.protocols.AdsPluginProtocol;
import com.dalmevia.kds.core.utils.LogUtil;

public class TBAdsPluginImpl implements AdsPluginProtocol {
    private static final String TAG = "TBAdsPluginImpl";

    @Override
    public void initAd(Application application, String jsonString, IAdCallback adCallback, ViewGroup adView) {
        LogUtil.d("TBAdsPluginImpl", "initAd(...) called");
        // Order matters: swapping these two calls would start setup with null ids, and
        // TBAdManagerHolder.init would then skip SDK start without any log.
        CPSSDKConfig_ToBid.getInstance().init(jsonString);
        TBAdsFactory.getInstance().initAd(application, adCallback, adView);
    }

    @Override
    public boolean isReadyAdInterstitial() {
        LogUtil.d("TBAdsPluginImpl", "isReadyAdInterstitial(...) called");
        boolean isReady = TBAdsFactory.getInstance().isReadyAdInterstitial();
        LogUtil.d("TBAdsPluginImpl", "isReadyAdInterstitial(...) returned with isReady:" + isReady);
        return isReady;
    }

    @Override
    public boolean isReadyAdReward() {
        LogUtil.d("TBAdsPluginImpl", "isReadyAdReward(...) called");
        boolean isReady = TBAdsFactory.getInstance().isReadyAdReward();
        LogUtil.d("TBAdsPluginImpl", "isReadyAdReward(...) returned with isReady:" + isReady);
        return isReady;
    }

    @Override
    public void showAdInterstitial(int anchor, int position) {

    }

    @Override
    public void showAdInterstitialFull(int anchor, int position) {

    }

    @Override
    public void showAdReward(int anchor, int position) {
        LogUtil.d("TBAdsPluginImpl", "showAdReward(...) called with [ " + anchor +" , " + position + " ]");
        TBAdsFactory.getInstance().showAdReward(anchor, position);
    }

    @Override
    public void registerActivity(Activity activity) {

    }


}
