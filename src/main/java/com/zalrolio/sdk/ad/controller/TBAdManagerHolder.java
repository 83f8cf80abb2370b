/*
 * Starts the WindMill ad SDK using the app id and reward placement id from CPSSDKConfig_ToBid.
 * When the SDK reports success, it triggers the first rewarded ad load. isInit is set only from
 * the SDK's callbacks, so it stays false while start is pending or after a failure, and a later
 * init call tries again.
 */
package com.zalrolio.sdk.ad.controller;

import android.content.Context;
import android.text.TextUtils;

import com.dalmevia.kds.core.utils.LogUtil;
import com.zalrolio.sdk.ad.CPSSDKConfig_ToBid;
import com.velrilio.sdk.WMAdConfig;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillConsentStatus;
import com.velrilio.sdk.WindMillUserAgeStatus;

public class TBAdManagerHolder {
    private static final String TAG = "TBAdManagerHolder";
    /**
     * Written only by the start listener; public and volatile so other threads read the latest
     * result.
     */
    public static volatile boolean isInit = false;

    /**
     * Returns without effect when the context is null, when start has already succeeded, or when
     * either id is null or empty, so the configuration must be parsed before this call.
     */
    public static void init(Context applicationContext) {
        if (applicationContext == null) {
            return;
        }

        if(!isInit){
            String appID = CPSSDKConfig_ToBid.getInstance().getToBid_appId();
            String placementId = CPSSDKConfig_ToBid.getInstance().getToBid_rewardId();
            // Both ids are required because the follow-up load in TBAdReward returns early without
            // a placement id.
            if((!TextUtils.isEmpty(appID)) && (!TextUtils.isEmpty(placementId))){
                WindMillAd windMillAd = WindMillAd.sharedAds();
                // Fixed user age, adult, personalization, age-restriction and consent values are
                // set on the shared SDK instance before start.
                windMillAd.setUserAge(18);
                windMillAd.setAdult(true);
                windMillAd.setPersonalizedAdvertisingOn(true);
                windMillAd.setIsAgeRestrictedUser(WindMillUserAgeStatus.WindAgeRestrictedStatusNO);
                windMillAd.setUserGDPRConsentStatus(WindMillConsentStatus.ACCEPT);

                // Default configuration with no builder options set.
                WMAdConfig wmAdConfig = new WMAdConfig.Builder().build();

                LogUtil.d("TBAdManagerHolder", "WindMillAd.startWithAppId(...) called");
                windMillAd.startWithAppId(applicationContext, appID, wmAdConfig, new WindMillAd.WindMillAdInitListener() {
                    @Override
                    public void onInitSuccess() {
                        // The first rewarded load waits for this callback, so no ad is requested
                        // before start succeeds.
                        isInit = true;
                        LogUtil.d(TAG, "WindMillAd.onInitSuccess(...)");
                        //SDK初始化成功
                        TBAdReward.getInstance().loadAd();
                    }

                    @Override
                    public void onInitFailed(int errorCode, String message) {
                        // Left false so the next init call retries start.
                        isInit = false;
                        //SDK初始化失败
                        LogUtil.d(TAG, "WindMillAd.onInitFailed(...) code = " + errorCode + ", reason = " + message);
                    }
                });
            }

        }
    }

}
