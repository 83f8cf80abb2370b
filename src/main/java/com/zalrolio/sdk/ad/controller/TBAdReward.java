/*
 * Owns one rewarded-video ad object and drives its load, show and reload cycle. loadAd reads the
 * placement and user ids, creates the ad once, attaches a listener and requests an ad. The
 * listener reports load success and close to the callback kept by TBAdsFactory, sends show and
 * click events to statistics, and reloads three seconds after a load error or right after close.
 * isReward carries whether the user earned the reward from onVideoRewarded to the close callback
 * and is cleared at each show.
 */
package com.zalrolio.sdk.ad.controller;

import android.text.TextUtils;

import com.dalmevia.kds.core.bridges.StatisticsPluginBridge;
import com.dalmevia.kds.core.utils.ActivityUtil;
import com.dalmevia.kds.core.utils.LogUtil;
import com.dalmevia.kds.global.account.CpsAccount;
import com.zalrolio.sdk.ad.CPSSDKConfig_ToBid;
import com.zalrolio.sdk.ad.TBAdsFactory;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.reward.WMRewardAd;
import com.velrilio.sdk.reward.WMRewardAdListener;
import com.velrilio.sdk.reward.WMRewardAdRequest;
import com.velrilio.sdk.reward.WMRewardInfo;

import java.util.HashMap;
import java.util.Map;

public class TBAdReward {
    private static final String TAG = "TBAdReward";
    /**
     * Created on the first loadAd with a non-empty placement id and reused after that; null means
     * no ad object has been built yet.
     */
    private volatile WMRewardAd windRewardedVideoAd;
    /**
     * Set by onVideoRewarded and read at close; reset by show so one ad's reward cannot carry into
     * the next.
     */
    private volatile boolean isReward = false;
    /**
     * Overwritten with the configured id at the start of every loadAd, before it is checked.
     */
    private volatile String placementId = "YOUR_PLACEMENT_ID";
    private volatile String userID = "123456789";

    public static TBAdReward getInstance() {
        return TBAdRewardHolder.INSTANCE;
    }

    private TBAdReward() {
    }

    /**
     * May be called repeatedly: each call replaces the listener and issues a new load request on
     * the same ad object. The user id is read before the placement check, so getCurrentUserInfo
     * runs even when no placement is configured.
     */
    public void loadAd() {
        LogUtil.d("TBAdReward", "loadAd() called");
        placementId = CPSSDKConfig_ToBid.getInstance().getToBid_rewardId();
        userID = CpsAccount.getInstance().getCurrentUserInfo().getUserId();
        if (TextUtils.isEmpty(placementId)) return;

        // The request, with its placement and user id, is fixed when the object is first built;
        // later changes to either id do not reach it.
        if (windRewardedVideoAd == null) {
            Map<String, Object> wmRewardAdParams = new HashMap<>();
            // String.valueOf turns a null user id into the text "null" for this extra parameter,
            // while the request itself receives userID unchanged.
            wmRewardAdParams.put("user_id", String.valueOf(userID));
            windRewardedVideoAd = new WMRewardAd(ActivityUtil.getInstance().getAct(), new WMRewardAdRequest(placementId, userID, wmRewardAdParams));
        }

        windRewardedVideoAd.setRewardAdListener(new WMRewardAdListener() {
            @Override
            public void onVideoAdLoadSuccess(String placementId) {
                LogUtil.d("TBAdReward", "onVideoAdLoadSuccess(...) called");
                // Forwards to the host callback stored by TBAdsFactory.initAd.
                TBAdsFactory.getInstance().get_back().onAdLoadSuccess();
            }

            @Override
            public void onVideoAdLoadError(WindMillError error, String placementId) {
                LogUtil.e("TBAdReward", "onVideoAdLoadError(...) called " + ", error:" + error);
                //3秒后重新加载广告
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(3000);
                            if(ActivityUtil.getInstance().getAct() != null){
                                ActivityUtil.getInstance().getAct().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadAd();
                                    }
                                });
                            }else{
                                loadAd();
                            }
                        } catch (Throwable e) {
                        }
                    }
                }).start();
            }

            @Override
            public void onVideoAdPlayStart(AdInfo adInfo) {
                LogUtil.d("TBAdReward", "onVideoAdPlayStart(...) called with AdInfo: " + adInfo);
                // Reported only when an ad object and a non-empty placement id exist.
                if (adInfo != null && windRewardedVideoAd != null && !TextUtils.isEmpty(placementId)) {
                    // Network ids not matched below map to an empty source string; the click
                    // handler uses the same mapping.
                    String src;
                    if (adInfo.getNetworkId() == 13) {
                        src = "csj";
                    } else if (adInfo.getNetworkId() == 16) {
                        src = "ylh";
                    } else if (adInfo.getNetworkId() == 19) {
                        src = "ks";
                    } else if (adInfo.getNetworkId() == 9) {
                        src = "sigmob";
                    } else {
                        src = "";
                    }
                    LogUtil.d("TBAdReward", "StatisticsPluginBridge.getInstance().setAdShow(...) called");
                    StatisticsPluginBridge.getInstance().setAdShow(src, placementId, "1");
                }
            }

            @Override
            public void onVideoAdPlayError(WindMillError error, String placementId) {
                LogUtil.e("TBAdReward", "onVideoAdPlayError(...) called with error: " + error);
            }

            @Override
            public void onVideoAdPlayEnd(AdInfo adInfo) {
                LogUtil.d("TBAdReward", "onVideoAdPlayEnd(...) called");
            }

            @Override
            public void onVideoAdClicked(AdInfo adInfo) {
                LogUtil.d("TBAdReward", "onVideoAdClicked(...) called with AdInfo: " + adInfo);
                if (adInfo != null && windRewardedVideoAd != null && !TextUtils.isEmpty(placementId)) {
                    String src;
                    if (adInfo.getNetworkId() == 13) {
                        src = "csj";
                    } else if (adInfo.getNetworkId() == 16) {
                        src = "ylh";
                    } else if (adInfo.getNetworkId() == 19) {
                        src = "ks";
                    } else if (adInfo.getNetworkId() == 9) {
                        src = "sigmob";
                    } else {
                        src = "";
                    }
                    LogUtil.d("TBAdReward", "StatisticsPluginBridge.getInstance().setAdClick(...) called");
                    // Unlike the show report, the click report reads the placement id from
                    // configuration rather than the field; loadAd copies the same value into the
                    // field.
                    StatisticsPluginBridge.getInstance().setAdClick(src, CPSSDKConfig_ToBid.getInstance().getToBid_rewardId());
                }
            }

            @Override
            public void onVideoRewarded(AdInfo adInfo, WMRewardInfo rewardInfo) {
                LogUtil.d("TBAdReward", "onVideoRewarded(...) called with AdInfo: " + adInfo + " , WMRewardInfo:" + rewardInfo);
                // Only records the reward; the host learns of it when the ad closes.
                isReward = true;
            }

            @Override
            public void onVideoAdClosed(AdInfo adInfo) {
                LogUtil.d("TBAdReward", "onVideoAdClosed(...) called");
                // Passes the reward flag to the host, then loads the next ad so one can be ready
                // for the following show.
                TBAdsFactory.getInstance().get_back().RewardClose(isReward);
                loadAd();
            }
        });

        if (windRewardedVideoAd != null) {
            // Exceptions from the SDK load call are logged and swallowed, leaving the ad object in
            // place for the next attempt.
            try {
                LogUtil.d("TBAdReward", "calling windRewardedVideoAd.loadAd()");
                windRewardedVideoAd.loadAd();
            } catch (Throwable t) {
                LogUtil.e("TBAdReward", "windRewardedVideoAd.loadAd() called with error:" + t);
            }
        }
    }

    /**
     * Returns true only when the ad object reports a loaded ad; otherwise it starts a new load and
     * returns false, so the caller must check again later.
     */
    public boolean isReady() {
        LogUtil.d(TAG, "isReady() called");
        boolean result;
        if (windRewardedVideoAd != null) {
            result = windRewardedVideoAd.isReady();
            if (result) {
                return result;
            }
        }
        loadAd();
        return false;
    }

    public void show(int anchor, int position) {
        LogUtil.d("TBAdReward", "show(...) called with [ " + anchor + " , " + position + " ]");
        // Cleared before showing so that a close without a reward reports false.
        isReward = false;
        try {
            // When no ad is ready this does nothing and no callback fires, so callers should check
            // isReady first.
            if (windRewardedVideoAd != null && windRewardedVideoAd.isReady()) {
                windRewardedVideoAd.showAd(ActivityUtil.getInstance().getAct(), null);
            }
        } catch (Throwable t) {
            LogUtil.e("TBAdReward", "windRewardedVideoAd.show(...) called with error:" + t);
        }
    }

    private static final class TBAdRewardHolder {
        private static final TBAdReward INSTANCE = new TBAdReward();
    }

}
