/*
 * Stand-in for the WindMill/ToBid ad SDK's rewarded video ad (com.velrilio.sdk.reward.WMRewardAd):
 * no network, no real ad. Every answer comes on the main thread. A load answers loaded for a
 * request with a placement id, and a load error without one. A show of a loaded ad plays through
 * start, reward, end and close, served by no ad network (network id 0), and uses the ad up; a
 * show with no loaded ad answers a play error.
 */
package com.velrilio.sdk.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;

import java.util.HashMap;

public class WMRewardAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final WMRewardAdRequest request;
    private volatile WMRewardAdListener listener;
    private volatile boolean ready;

    public WMRewardAd(Activity activity, WMRewardAdRequest request) {
        this.request = request;
    }

    public void setRewardAdListener(WMRewardAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        String placementId = request.getPlacementId();
        mainHandler.post(() -> {
            if (TextUtils.isEmpty(placementId)) {
                listener.onVideoAdLoadError(new WindMillError(600202, "placement id is empty"), placementId);
                return;
            }
            ready = true;
            listener.onVideoAdLoadSuccess(placementId);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd(Activity activity, HashMap<String, String> options) {
        String placementId = request.getPlacementId();
        boolean loaded = ready;
        ready = false;
        mainHandler.post(() -> {
            if (!loaded) {
                listener.onVideoAdPlayError(new WindMillError(600204, "ad is not ready"), placementId);
                return;
            }
            AdInfo adInfo = new AdInfo(0, placementId);
            listener.onVideoAdPlayStart(adInfo);
            listener.onVideoRewarded(adInfo, new WMRewardInfo(true));
            listener.onVideoAdPlayEnd(adInfo);
            listener.onVideoAdClosed(adInfo);
        });
    }
}
