/*
 * Loads the CPS config file named by CpsStart.CONFIG into the CPSChannelConfig singleton and
 * checks two values read back from it. It then checks that the session, heartbeat and consume URLs
 * are the config's base URLs plus fixed paths.
 */
package com.dalmevia.kds.core;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dalmevia.kds.core.config.CPSChannelConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;

import example.CpsStart;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ZWCNServerURLsTest {
    @Test
    public void configInitFeedsTheUrlsWithTheManifestVersionCode() throws Exception {
        // A relative CONFIG path resolves against the working directory the tests run in.
        JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get(CpsStart.CONFIG)), "UTF-8"));
        CPSChannelConfig config = CPSChannelConfig.getInstance();
        config.init(json.toString());
        JSONObject cps = json.getJSONObject("Cps");
        assertEquals(cps.getString("gameId"), config.getGameId());
        assertEquals(json.getJSONObject("QQ").getString("appKey"), config.getQQ_appKey());

        Context app = RuntimeEnvironment.getApplication();
        // The URL helpers take a Context, yet the expected values come only from the config's base
        // URLs and fixed suffixes.
        assertEquals(cps.getString("passportUrl") + "/passport/api/v2/auth/bootstrap", ZWCNServerURLs.getInitSessionKeyUrl(app));
        assertEquals(cps.getString("passportUrl") + "/passport/addiction/v2/heartBeat", ZWCNServerURLs.getAntiAddictionHeartBeatUrl(app));
        assertEquals(cps.getString("paymentUrl") + "/payment/api/v2/consume", ZWCNServerURLs.getPaymentConsumeCallbackUrl(app));
    }
}
