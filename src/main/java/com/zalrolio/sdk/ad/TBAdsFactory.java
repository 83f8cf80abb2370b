/*
 * Singleton front between the plugin and the reward controller. initAd stores the host callback
 * and starts SDK setup, and readiness and show calls are forwarded to TBAdReward. get_back hands
 * the stored callback to TBAdReward's listeners, so initAd must run before any ad event fires.
 */
package com.zalrolio.sdk.ad;

import android.app.Application;
import android.view.ViewGroup;

import com.dalmevia.kds.core.ad.IAdCallback;
import com.dalmevia.kds.core.utils.LogUtil;
import com.zalrolio.sdk.ad.controller.TBAdManagerHolder;
import com.zalrolio.sdk.ad.controller.TBAdReward;

public class TBAdsFactory {
    private static final String TAG = "TBAdsFactory";
    private volatile IAdCallback currentAdCallback;

    public static TBAdsFactory getInstance() {
        return TBAdsFactoryHolder.__INSTANCE;
    }

    private TBAdsFactory() {

    }

    public void initAd(Application application, IAdCallback adCallback, ViewGroup adView) {
        LogUtil.d("TBAdsFactory", "initAd(...) called");
        this.currentAdCallback = adCallback;
        TBAdManagerHolder.init(application);
    }

    /**
     * Returns null until initAd has stored a callback.
     */
    public IAdCallback get_back() {
        return currentAdCallback;
    }
    /**
     * Interstitials always report not ready.
     */
    public boolean isReadyAdInterstitial() {
        return false;
    }

    public boolean isReadyAdReward() {
        LogUtil.d("TBAdsFactory", "isReadyAdReward() called");
        return TBAdReward.getInstance().isReady();
    }

    /**
     * Does nothing visible when no ad is loaded; see TBAdReward.show.
     */
    public void showAdReward(int anchor, int position) {
        LogUtil.d("TBAdsFactory", "showAdReward(...) called");
        TBAdReward.getInstance().show(anchor, position);
    }

    private static final class TBAdsFactoryHolder {
        static final TBAdsFactory __INSTANCE = new TBAdsFactory();
    }

}
