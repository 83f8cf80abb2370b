/*
 * Robolectric tests of NetworkRequests against a GameServer at the configured passport URL. setUp
 * initializes SPUtils and SdkConfigManager, reloads the asset config and reads the base URL and
 * public key. bootstrap asks the bootstrap endpoint for a signing session and blocks until its
 * callback fires. The first test starts the server with an echo route and checks signed
 * synchronous and asynchronous posts, and that an unsigned post is refused. The second test runs
 * with no server and expects each path to fail.
 */
package com.drataro.commonsdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.drataro.commonsdk.common.SdkConfig;
import com.drataro.commonsdk.net.ApiUtils;
import com.drataro.commonsdk.net.NetworkSigningInfo;
import com.drataro.commonsdk.utils.SPUtils;
import com.drataro.commonsdk.utils.SdkConfigManager;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import okhttp3.Response;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.server.GameServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetworkRequestsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SdkConfig config;
    private String base;

    @Before
    public void setUp() {
        SPUtils.init(app);
        SdkConfigManager.getInstance().init(app);
        SdkConfigManager.getInstance().reload(); // the asset's config, whatever earlier tests set
        config = SdkConfigManager.getInstance().getSdkConfig();
        // Every URL in these tests is built on this base, so the server and the requests agree on
        // host and port.
        base = config.getGameConfig().getPassportUrl();
    }

    private boolean bootstrap() {
        // A null entry means the callback has not fired yet. await polls for that, so the unboxing
        // on return only happens once a Boolean is present; otherwise await fails first.
        Boolean[] result = {null};
        NetworkRequests.initSigningSessionKeyAsync(app, base + "/passport/api/v2/auth/bootstrap",
                "zw_cn", "10000", config.getPubKey(), ok -> result[0] = ok);
        await(() -> result[0] != null);
        return result[0];
    }

    /**
     * Polls done every 10 ms for up to 15000 ms, idling the main looper each round so callbacks
     * posted to the main thread get delivered. fail throws an AssertionError, which ends the loop.
     * An interrupt only cuts one sleep short.
     */
    private static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("timed out");
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
    }

    @Test
    public void sessionBootstrapThenSignedRequestsReachTheServer() throws Exception {
        // The echo route answers with the session id the server saw, the X-SDK-AppId and
        // X-SDK-ChannelId headers and the body's userId, so the test can check what a signed
        // request carried. The path has a wildcard segment, and the URL below uses v2 there.
        GameServer server = new GameServer(base, config.getPubKey()).route("/passport/api/*/echo", request -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("sessionId", request.sessionId);
            answer.addProperty("appId", request.headers.get("X-SDK-AppId"));
            answer.addProperty("channelId", request.headers.get("X-SDK-ChannelId"));
            answer.add("userId", request.json.get("userId"));
            return answer;
        });
        server.start();
        // stop sits in finally, so the server is stopped even when an assertion fails.
        try {
            assertTrue(bootstrap());
            // The session id that bootstrap set must be the one the current signing info holds.
            assertEquals(ApiUtils.getSessionId(), NetworkSigningInfo.getCurrentActiveSigningInfo(app).getSessionId());

            String url = base + "/passport/api/v2/echo";
            try (Response response = NetworkRequests.doPostRequestReturnedResponse(app, url, "{\"userId\":\"u1\"}")) {
                JSONObject answer = new JSONObject(response.body().string());
                assertEquals(ApiUtils.getSessionId(), answer.getString("sessionId"));
                // One joined string checks three echoed values at once: the app id and channel id
                // given to bootstrap, and the userId from the body.
                assertEquals("zw_cn|10000|u1", answer.getString("appId") + "|" + answer.getString("channelId")
                        + "|" + answer.getString("userId"));
            }
            // unsigned, the same request is refused
            try (Response response = NetworkRequests.doPostRequestWithoutHeadersReturnedResponse(app, url, "{}")) {
                // Without the signing headers the server answers 401 rather than the echo.
                assertEquals(401, response.code());
            }
            String[] async = new String[1];
            // The callback gets code, message and data. Joining code and data lets one string show
            // success: a leading 0 followed by JSON that contains u2.
            NetworkRequests.doPostRequestAsync(app, url, "{\"userId\":\"u2\"}", (code, msg, data) -> async[0] = code + data);
            await(() -> async[0] != null);
            assertTrue(async[0], async[0].startsWith("0{") && async[0].contains("\"u2\""));
        } finally {
            server.stop();
        }
    }

    @Test
    public void withTheServerDownBootstrapAndRequestsFail() {
        // No server is started here, so bootstrap's callback has to report false.
        assertFalse(bootstrap());
        String url = base + "/passport/api/v2/echo";
        try {
            // The synchronous call must throw IOException; reaching fail means a response came
            // back.
            NetworkRequests.doPostRequestReturnedResponse(app, url, "{}").close();
            fail("no server, no response");
        } catch (IOException expected) {
        }
        Integer[] code = {null};
        NetworkRequests.doPostRequestAsync(app, url, "{}", (c, msg, data) -> code[0] = c);
        await(() -> code[0] != null);
        // The asynchronous call reports the failure through its callback as code -1 rather than
        // throwing.
        assertEquals(-1, (int) code[0]);
    }
}
