package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.drataro.commonsdk.WalleSDK;
import com.drataro.commonsdk.WalleSDKApplication;
import com.drataro.commonsdk.WalleSDKMainActivity;
import com.drataro.commonsdk.bean.WalleOrderInfo;
import com.drataro.commonsdk.bean.WallePayInfo;
import com.drataro.commonsdk.zwcnpros.callbacks.ResultCallback;
import com.drataro.core.base.BasePlugin;
import com.drataro.core.bean.request.PayType;
import com.drataro.core.database.PaymentOrderDBManager;
import com.drataro.core.pay.PayServiceImpl;
import com.drataro.core.base.IBasePlugin;
import com.drataro.core.plugin.IActivityLifecycle;
import com.drataro.core.plugin.IPayPlugin;
import com.drataro.core.utils.CacheManager;
import com.drataro.core.utils.OrderPollingManager;
import com.drataro.core.utils.PluginManager;
import com.drataro.core.view.LoadingManager;
import com.drataro.plugin.qq.QQLoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import standin.server.WalleRoutes;

/** The Walle jobs from the start that WalleExample plays: launch, init, then WalleSDK's calls. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WalleSDKApplication.class)
public class WalleStartTest {
    /**
     * Assigned by each test, through started() or directly, before anything else; stop() reads it
     * after every test.
     */
    private WalleStart start;
    /**
     * A singleton, so its fields can outlive a test; initV1GoesStraightToTheCore puts sdkVersion
     * back for that reason.
     */
    private final WalleSDK sdk = WalleSDK.getInstance();

    /** Server up, launcher followed to the main activity, init done. */
    private Activity started() throws Exception {
        // The server must be listening before launch and init, because init's requests go to the
        // settings' passport address.
        start = new WalleStart();
        start.startServer();
        Activity main = start.launch();
        sdk.init(main, start.initParams());
        // Recorded calls look like "WalleSystemCallback.onInitSuccess [args]", so a prefix match
        // accepts any arguments.
        assertNotNull(start.await("WalleSystemCallback.onInitSuccess", 5000));
        return main;
    }

    private String sdkVersion() {
        return start.settings.getAsJsonObject("GameConfig").get("sdkVersion").getAsString();
    }

    /**
     * Goes through runLine so that "isBound 17" is split and converted like a script line; runLine
     * also runs the looper 300 ms afterwards, and a true result comes back as "true".
     */
    private String run(String line) throws Exception {
        Object result = start.host.runLine(sdk, line);
        return result == null ? null : result.toString();
    }

    @After
    public void stop() {
        start.server.stop();
        WalleSDKMainActivity.mainActivity = null; // the next test is a fresh process
    }

    @Test
    public void launchPrivacyAndConfig() throws Exception {
        assertTrue(started() instanceof WalleSDKMainActivity);
        assertFalse(LoadingManager.mLoadingView.isAnimationStart()); // the init's loading was taken off the window
        run("showPrivacyDialog");
        // showPrivacyDialog's callback parameter is filled by ExampleHost.callback, which records
        // the args with Arrays.deepToString, hence "[true]".
        assertTrue(start.host.callbacks.contains("StatusCallback.onFinished [true]"));
        assertTrue(run("getConfigData").contains("\"gameId\":\"101\""));
    }

    @Test
    public void initV2WaitsForTheBootstrapAndRetries() throws Exception {
        start = new WalleStart();
        java.net.URI address = java.net.URI.create(start.settings.getAsJsonObject("GameConfig").get("passportUrl").getAsString());
        // Binding the passport port makes connections succeed but close at once, so the bootstrap
        // fails instead of finding nothing there.
        java.net.ServerSocket down = null; // the server is down: its port takes connections and drops them
        while (down == null) {
            try {
                // Backlog 50; the loop keeps trying every 100 ms until the port is free.
                down = new java.net.ServerSocket(address.getPort(), 50, java.net.InetAddress.getByName(address.getHost()));
            } catch (java.net.BindException busy) {
                Thread.sleep(100); // another run on this machine holds it
            }
        }
        // A copy that never changes, because down is reassigned in the loop and the lambda needs
        // an effectively final variable.
        java.net.ServerSocket socket = down;
        // Accepts and closes each connection until close() below makes accept throw and isClosed
        // end the loop.
        new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    socket.accept().close();
                } catch (java.io.IOException closed) {
                    // closed below
                }
            }
        }).start();
        Activity main = start.launch();
        sdk.init(main, start.initParams());
        start.host.run(2500); // the bootstrap fails and is retried
        // A 100 ms check after 2.5 s shows init has not succeeded while the server is down.
        assertNull(start.await("WalleSystemCallback.onInitSuccess", 100));
        down.close();
        // startServer retries on BindException, so the port freed just above can be taken even if
        // the close is slow to settle.
        start.startServer();
        assertNotNull(start.await("WalleSystemCallback.onInitSuccess", 5000));
    }

    @Test
    public void initV1GoesStraightToTheCore() throws Exception {
        start = new WalleStart();
        Activity main = start.launch();
        ReflectionHelpers.setField(sdk, "sdkVersion", "v1"); // FF_SDK_VERSION_CODE other than v2
        try {
            sdk.init(main, "");
            // An empty init string is passed here; started() passes initParams instead.
            assertNotNull(start.await("WalleSystemCallback.onInitSuccess", 1000));
        } finally {
            // In finally so that a failed await still leaves v2 for the tests that follow in this
            // process.
            ReflectionHelpers.setField(sdk, "sdkVersion", "v2");
        }
    }

    @Test
    public void qqLoginAndAccountCalls() throws Exception {
        started();
        run("login");
        String login = start.await("WallePassportCallback.onLoginFinish", 5000);
        // Code 0 is the first argument; loginType=17 must appear in the printed user object.
        assertTrue(login, login.startsWith("WallePassportCallback.onLoginFinish [0,") && login.contains("loginType=17"));
        // After login the QQ activity has finished, so ExampleHost's front activity is another
        // one.
        assertTrue(start.host.current() != null && !(start.host.current() instanceof QQLoginActivity));
        String userId = CacheManager.getInstance().getUserInfo().getUserId();
        // The server keys its accounts by its own id, so the match is on userId as a string.
        assertTrue(WalleRoutes.accounts.values().stream().anyMatch(a -> String.valueOf(a.userId).equals(userId)));
        // isBound takes one written argument; "17" is converted by ExampleHost.convert to the
        // parameter's type.
        assertEquals("true", run("isBound 17"));
        assertEquals("false", run("isBound 1"));
        // Login must have started order polling; the flag is read by reflection.
        assertTrue(ReflectionHelpers.<java.util.concurrent.atomic.AtomicBoolean>getField(
                OrderPollingManager.getInstance(), "isPolling").get());

        run("switchAccount 17");
        assertNotNull(start.await("WallePassportCallback.onSwitchAccountFinish [0,", 5000));
        run("bindAccount 17");
        assertNotNull(start.await("WallePassportCallback.onBindAccountFinish [0,", 5000));
        run("logout");
        assertNotNull(start.await("WallePassportCallback.onLogout", 1000));
    }

    @Test
    public void savedSessionLogsInUntilTheServerDropsIt() throws Exception {
        started();
        run("login");
        start.await("WallePassportCallback.onLoginFinish", 5000);
        String key = CacheManager.getInstance().getUserInfo().getSessionKey();
        WalleRoutes.Account account = WalleRoutes.sessions.get(key);
        // Taken before the second login so that exactly one session check can be counted.
        int checks = account.sessionChecks;
        // Cleared so that await matches the next login's onLoginFinish, not the first one's.
        start.host.callbacks.clear();
        run("login"); // the saved session: session_check, no QQ
        assertNotNull(start.await("WallePassportCallback.onLoginFinish [0,", 5000));
        assertEquals(checks + 1, account.sessionChecks);
        WalleRoutes.sessions.clear(); // the server forgets it: 20014, the saved account is cleared, QQ again
        start.host.callbacks.clear();
        run("login");
        assertNotNull(start.await("WallePassportCallback.onLoginFinish [0,", 5000));
        // Still checks + 1: the check on the forgotten key does not count against the old account
        // object.
        assertEquals(checks + 1, account.sessionChecks);
        // The QQ login again gave a new session that the server now holds.
        assertNotNull(WalleRoutes.sessions.get(CacheManager.getInstance().getUserInfo().getSessionKey()));
    }

    @Test
    public void enterGameAndIdVerify() throws Exception {
        started();
        run("login");
        start.await("WallePassportCallback.onLoginFinish", 5000);
        // The JSON is turned by Gson into enterGame's parameter type.
        run("enterGame {\"roleId\":\"7001\",\"roleName\":\"Hero\",\"serverId\":\"1\",\"serverName\":\"S1\"}");
        // Extra looper time for the role event to reach the server.
        start.host.run(500);
        assertTrue(WalleRoutes.events.stream().anyMatch(e -> e.toString().contains("\"create_role\"")));
        assertTrue(CacheManager.getInstance().hasRole());
        // the server asks for the real-name check; no real-name plugin is packaged, so it answers at once
        run("overseasIdVerify 1 | {\"roleId\":\"7001\",\"roleName\":\"Hero\",\"serverId\":\"1\",\"serverName\":\"S1\"}");
        // "[0, ]" is code 0 with an empty message.
        assertNotNull(start.await("WallePassportCallback.onIdVerifySuccess [0, ]", 3000));
    }

    /** A pay plugin as a channel module would register it: orders and validates through PayServiceImpl. */
    public static class DemoPayPlugin extends BasePlugin implements IPayPlugin {
        /**
         * Records each step in order, so the test can compare the whole chain.
         */
        final List<String> got = new ArrayList<>();
        final PayServiceImpl service = new PayServiceImpl();

        @Override
        public void pay(WallePayInfo payInfo, ResultCallback<WalleOrderInfo> callback) {
            got.add(payInfo.getProductId());
            // Each step starts only in the previous one's callback: create, validate domestic,
            // attach a receipt, validate overseas, then report code 0.
            service.createOrder(PayType.ALIPAY, payInfo, (code, msg, order) -> {
                got.add("created " + code);
                service.validatePayDomestic(order, (c, m, o) -> {
                    got.add("domestic " + c);
                    try {
                        // For order id X the receipt is {"purchaseToken":"t-X"}.
                        order.setReceipt(new org.json.JSONObject().put("purchaseToken", "t-" + order.getOrderId()));
                    } catch (org.json.JSONException e) {
                        // put declares JSONException; it is rethrown unchecked because the lambda
                        // cannot throw it.
                        throw new IllegalStateException(e);
                    }
                    service.validatePayOverseas(order, (c2, m2, data) -> {
                        got.add("overseas " + c2);
                        callback.callback(0, "", order);
                    });
                });
            });
        }

        @Override
        public void init(Activity activity) {
        }

        @Override
        public String myUniqueName() {
            return "DemoPayPlugin";
        }
    }

    @Test
    public void payReachesThePayPluginsAndTheOrderIsKept() throws Exception {
        started();
        run("login");
        start.await("WallePassportCallback.onLoginFinish", 5000);
        run("enterGame {\"roleId\":\"7001\",\"roleName\":\"Hero\",\"serverId\":\"1\",\"serverName\":\"S1\"}");
        run("pay {\"productId\":\"gem_60\",\"productName\":\"60 gems\",\"productAmount\":\"6.00\",\"currency\":\"CNY\"}");
        // With no pay plugin registered no onPayFinish comes within 300 ms.
        assertNull(start.await("WallePayCallback.onPayFinish", 300)); // no pay plugin packaged

        DemoPayPlugin plugin = new DemoPayPlugin();
        // Registered after that first pay, so the same request now reaches the plugin.
        PluginManager.getInstance().registerPlugin(plugin);
        run("pay {\"productId\":\"gem_60\",\"productName\":\"60 gems\",\"productAmount\":\"6.00\",\"currency\":\"CNY\"}");
        String paid = start.await("WallePayCallback.onPayFinish", 5000);
        assertNotNull(paid);
        // created, then pending (1 = PayError.COMMON_PENDING) until the receipt validation made it paid
        assertEquals("[gem_60, created 0, domestic " + com.drataro.core.pay.PayError.COMMON_PENDING.getCode()
                + ", overseas 0]", plugin.got.toString());
        // The order is kept locally until the poll reports it; the first id is the one just made.
        String orderId = PaymentOrderDBManager.getInstance().queryAllOrderIDs().get(0);
        assertEquals("paid", WalleRoutes.orders.get(orderId).status);
        // The order request carries the sdkVersion from the settings.
        assertEquals(sdkVersion(), WalleRoutes.orders.get(orderId).request.get("sdkVersion").getAsString());
        OrderPollingManager.getInstance().checkOnce(); // the poll finds it paid: reported and dropped
        // Up to 50 rounds of 50 ms while the order is still stored.
        for (int i = 0; i < 50 && PaymentOrderDBManager.getInstance().queryOrderByOrderId(orderId) != null; i++) {
            start.host.run(50);
        }
        assertNull(PaymentOrderDBManager.getInstance().queryOrderByOrderId(orderId));
    }

    @Test
    public void callsThatNeedAPluginNotPackaged() throws Exception {
        started();
        run("getProductDetailsList gem_60");
        run("exit");
        run("showStoreReview");
        run("showStoreDetails");
        run("payCheck 0");
        // onInitSuccess's arguments are cut off so the list compares equal; the other calls must
        // record nothing, only payCheck answers.
        assertEquals(List.of("WalleSystemCallback.onInitSuccess", "WalleAntiAddictListener.onPayCheckCallback [0, ]"),
                start.host.callbacks.stream().map(c -> c.startsWith("WalleSystemCallback.onInitSuccess")
                        ? "WalleSystemCallback.onInitSuccess" : c).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void trackAndBIEvents() throws Exception {
        started();
        run("TrackEvent 3 | level_up | {\"level\":\"12\"}"); // 3: the SDK's own BI (WalleBIManager)
        run("track 0 | level_done | {\"level\":\"12\"}");
        start.host.run(1000);
        // The event's properties must carry the settings' sdkVersion.
        assertTrue(WalleRoutes.events.stream().anyMatch(e -> e.toString().contains("\"event\":\"level_up\"")
                && e.getAsJsonObject("properties").get("sdkVersion").getAsString().equals(sdkVersion())));
    }

    @Test
    public void updateApkByBrowserThenByDownloadManager() throws Exception {
        started();
        run("updateApk {\"updateType\":\"1\",\"downloadUrl\":\"http://localhost/x.apk\",\"versionCode\":\"2\",\"usingBrowser\":\"true\"}");
        // tap goes through runLine so the front dialog's right_btn is found by resource name.
        start.host.runLine(sdk, "tap right_btn");
        // The chooser names no activity of the app, so ExampleHost keeps it in intents rather than
        // launching it.
        assertEquals(Intent.ACTION_CHOOSER, start.host.intents.get(0).getAction());
        assertNotNull(start.await("WalleUpdateCallback.onUpdateFinished [0, UsingSystemBrowser]", 1000));

        start.host.run(2100); // UpdateApkManager takes one update per two seconds
        String url = start.settings.getAsJsonObject("GameConfig").get("passportUrl").getAsString() + "/download/game-2.apk";
        run("updateApk {\"updateType\":\"1\",\"updateForce\":\"false\",\"downloadUrl\":\"" + url + "\",\"versionCode\":\"2\",\"versionName\":\"2.0\"}");
        start.host.run(4000); // the host's DownloadManager fetched it; the monitor polls every 3 s
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // "install now?"
        // Lets the install step go on rather than asking for the install permission.
        shadowOf(start.host.current().getPackageManager()).setCanRequestPackageInstalls(true);
        start.host.runLine(sdk, "tap right_btn");
        start.host.runLine(sdk, "tap right_btn"); // "ready to install"
        // the stand-in bytes are no APK of this package: the installer is not asked, the browser is offered
        start.host.runLine(sdk, "tap right_btn");
        // One chooser from the first update, one from the browser offered here.
        assertEquals(2, start.host.intents.size());
        assertEquals(Intent.ACTION_CHOOSER, start.host.intents.get(1).getAction());
    }

    @Test
    public void lifecycleForwardsReachPluginManager() throws Exception {
        started();
        List<String> seen = new ArrayList<>();
        // The proxy serves both interfaces and records every method name it receives; it answers 0
        // for int, false for boolean and null otherwise.
        Object plugin = java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IBasePlugin.class, IActivityLifecycle.class}, (proxy, method, args) -> {
                    seen.add(method.getName());
                    return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
                });
        PluginManager.getInstance().registerPlugin((IBasePlugin) plugin);
        run("onPause");
        run("onStop");
        run("onRestart");
        run("onResume");
        // Exactly these four in call order, so any other call on the plugin, equals or hashCode
        // included, would fail the test.
        assertEquals(List.of("onPause", "onStop", "onRestart", "onResume"), seen);
    }
}
