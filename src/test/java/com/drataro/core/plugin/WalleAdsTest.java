/*
 * Runs under WalleSDKApplication and checks WalleSDK's rewarded-ad calls with a callback
 * installed: isRewardedAdReady is false, and once the main looper has run after showRewardedAd, no
 * onRewardClose has arrived.
 */
package com.drataro.core.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.drataro.commonsdk.WalleSDK;
import com.drataro.core.interf.WalleAdsCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.drataro.commonsdk.WalleSDKApplication.class)
public class WalleAdsTest {
    /** The manifest's plug-ins hold no ad module: never ready, and a show calls the game back with nothing. */
    @Test
    public void rewardedAdsAnswerAsThePackagedPluginsDo() {
        // Records each isReward passed to onRewardClose; it stays empty when the show reaches no
        // ad module.
        List<Boolean> closes = new ArrayList<>();
        // Assigned straight to the public field, replacing whatever callback the SDK held before.
        WalleSDK.getInstance().walleAdsCallback = new WalleAdsCallback() {
            @Override
            public void onRewardClose(boolean isReward) {
                closes.add(isReward);
            }

            @Override
            public void onAdLoadSuccess() {
            }
        };
        assertFalse(WalleSDK.getInstance().isRewardedAdReady());
        WalleSDK.getInstance().showRewardedAd();
        // The looper is idled so any callback posted to the main thread has run before the list is
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(), closes);
    }
}
