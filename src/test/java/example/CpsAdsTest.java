package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalmevia.kds.platform.CpsSdk;
import com.dalmevia.kds.unity.CpsUnityBridge;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CpsAdsTest {
    private CpsStart start;
    private final CpsUnityBridge bridge = CpsUnityBridge.getInstance();

    /** The CPS start, then initAds("ToBid") and the enterGame that starts the ads. */
    @Before
    public void startAds() throws Exception {
        start = CpsStart.initialized();
        // ads start once per process, at the first enterGame: an earlier test's enterGame used it up
        ReflectionHelpers.setField(CpsSdk.getInstance(), "adsHasInitialized", false);
        bridge.initAds("ToBid");
        bridge.enterGame("{\"playerId\":\"p1\",\"serverId\":\"s1\"}");
        start.host.run(300);
    }

    @After
    public void stop() {
        start.stop();
    }

    /** A second show before the next ad has loaded plays nothing: one close, then the reload. */
    @Test
    public void rewardedAdPlaysAndTheRewardedCloseReachesUnity() {
        assertTrue(bridge.isReadyAdReward());
        UnityPlayer.clearSentMessages();
        bridge.showAdReward();
        bridge.showAdReward();
        start.host.run(300);
        assertEquals(List.of("onRewardClose:1", "onAdLoadSuccess:"), unityCalls());
        assertTrue(bridge.isReadyAdReward());
    }

    @Test
    public void interstitialsAreNeverReadyAndShowNothingWithToBid() {
        assertFalse(bridge.isReadyAdInterstitial());
        assertFalse(bridge.isReadyAdInterstitialFull());
        UnityPlayer.clearSentMessages();
        bridge.showAdInterstitial();
        bridge.showAdInterstitialFull();
        start.host.run(300);
        assertEquals(List.of(), unityCalls());
    }

    private static List<String> unityCalls() {
        List<String> calls = new ArrayList<>();
        for (String[] sent : UnityPlayer.sentMessages()) {
            calls.add(sent[1] + ":" + sent[2]);
        }
        return calls;
    }
}
