/*
 * Drives the SDK through CpsUnityBridge as Unity would and checks what reaches Unity in
 * UnityPlayer's recorded messages, what the server's accounts route holds, and which dialog or
 * toast shows. Each test builds a fresh CpsStart after clearing MainActivity.mainActivity and the
 * recorded messages, and stops it afterwards. Most tests go through startVerified, which starts
 * the server, sets the verified ID number, launches and inits, before calling login or other
 * bridge methods. The private await only finds answers while it runs the host, in 100 ms steps.
 */
package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.dalmevia.kds.platform.LaunchActivity;
import com.dalmevia.kds.platform.MainActivity;
import com.dalmevia.kds.unity.CpsUnityBridge;
import com.unity3d.player.UnityPlayer;

import com.dalmevia.kds.core.R;
import com.dalmevia.kds.core.utils.ActivityUtil;
import com.dalmevia.kds.loginauth.ui.OtherLoginDialog;
import com.drataro.core.plugin.DefaultTrackPlugin;
import com.drataro.core.utils.PluginManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The CPS start's jobs, played as Unity calls them: init, consent, the sign-ins and the getters. */
@RunWith(RobolectricTestRunner.class)
public class CpsSignInTest {
    private static final String ADULT_ID = "110101199001011234";
    private CpsStart start;
    /**
     * CpsUnityBridge is a singleton, so every test shares this bridge; setUp resets only the
     * static activity and the recorded messages.
     */
    private final CpsUnityBridge bridge = CpsUnityBridge.getInstance();

    @Before
    public void setUp() throws Exception {
        // Cleared so the consent test can see that a refused start leaves no MainActivity.
        MainActivity.mainActivity = null;
        UnityPlayer.clearSentMessages();
        start = new CpsStart();
    }

    @After
    public void tearDown() {
        start.stop();
    }

    /** Runs the host until Unity receives method, up to ms; returns the last such message. */
    private String await(String method, long ms) {
        // Returns the first matching message in recorded order, or null at the deadline. The host
        // runs at least once per pass, so a short wait such as 100 ms still gives it one step.
        long deadline = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < deadline) {
            start.host.run(100);
            for (String[] sent : UnityPlayer.sentMessages()) {
                if (sent[1].equals(method)) {
                    return sent[2];
                }
            }
        }
        return null;
    }

    private void startVerified() throws Exception {
        start.startServer();
        // Set before launch, so the server already has it when the first login is answered.
        start.accounts.verifiedIdNumber = ADULT_ID;
        start.launch();
        start.initNativeSDK();
        // Drops the init answers, so later awaits see only the messages that follow.
        UnityPlayer.clearSentMessages();
    }

    private JSONObject login(int type) throws Exception {
        // Cleared first, so await cannot return an earlier PassportCallback.
        UnityPlayer.clearSentMessages();
        bridge.login(type);
        String answer = await("PassportCallback", 5000);
        assertNotNull("no PassportCallback for login " + type, answer);
        return new JSONObject(answer).getJSONObject("result");
    }

    @Test
    public void initRetriesUntilTheServerIsUp() throws Exception {
        start.launch();
        CpsUnityBridge.getInstance().initNativeSDK(start.host.current(), start.configJson);
        // Initializing before the server is up gives no PassportInitCallback within 2.5 s. Once
        // the server starts, code 0 arrives within 6 s, so init keeps retrying.
        assertEquals(null, await("PassportInitCallback", 2500));
        start.startServer();
        assertEquals(0, new JSONObject(await("PassportInitCallback", 6000)).getInt("code"));
    }

    @Test
    public void consentDialogAnswersReachUnity() throws Exception {
        // refused at the first start: the game is not started
        start.host.launch(LaunchActivity.class, new Intent(Intent.ACTION_MAIN));
        start.host.run(300);
        start.answerConsent(false);
        assertEquals("false", await("GdprCallback", 500));
        assertNull(MainActivity.mainActivity);
        // agreed at the next start: the game starts, and the consent is kept
        UnityPlayer.clearSentMessages();
        start.launch();
        // The second start gives "true" and a MainActivity. showGdpr then answers "true" at once.
        assertEquals("true", await("GdprCallback", 100));
        assertNotNull(MainActivity.mainActivity);
        UnityPlayer.clearSentMessages();
        bridge.showGdpr(start.host.current());
        assertEquals("true", await("GdprCallback", 100));
        // Passes when no dialog is showing, or when the showing dialog lacks the consent agree
        // button, so an agreed consent is not asked again.
        assertNull(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog().findViewById(CpsStart.CONSENT_AGREE) : null);
    }

    @Test
    public void guestThenSessionLogin() throws Exception {
        startVerified();
        JSONObject guest = login(1);
        assertEquals(guest.toString(), 0, guest.getInt("code"));
        assertTrue(guest.toString(), guest.toString().contains("(standin) Login successful !"));
        String userId = bridge.getCurrentUserId();
        // The user id after a guest login is a key in the server's accounts map.
        assertTrue(start.accounts.accounts.containsKey(userId));
        start.accounts.sendsAntiAddiction = false; // an answer without the anti-addiction block logs in as usual
        JSONObject session = login(0);
        assertEquals(session.toString(), 0, session.getInt("code"));
        assertEquals(userId, bridge.getCurrentUserId());
    }

    @Test
    public void socialLogins() throws Exception {
        startVerified();
        // type 0 with no saved user falls back to one-key login (20)
        for (int type : new int[]{0, 11, 17}) {
            JSONObject answer = login(type);
            assertEquals(type + ": " + answer, 0, answer.getInt("code"));
        }
        // After signing in with types 11 and 17, only 17 is reported as bound.
        assertTrue(bridge.isBound(17));
        assertFalse(bridge.isBound(11));
        // WXEntryActivity has finished: MainActivity is resumed again and is the SDK's activity
        assertTrue(start.host.current() instanceof MainActivity);
        assertSame(start.host.current(), ActivityUtil.getInstance().getAct());
    }

    @Test
    public void gettersBindAndEvents() throws Exception {
        startVerified();
        login(1);
        // The one account the server holds is the current user.
        assertEquals(start.accounts.accounts.keySet().iterator().next(), bridge.getCurrentUserId());
        assertNotNull(bridge.getCurrentClientId());
        assertNotNull(bridge.getDeviceId());
        assertNotNull(new JSONObject(bridge.getOfflineUser()));
        assertEquals("official", bridge.getChannel(start.host.current()));
        UnityPlayer.clearSentMessages();
        bridge.authBind(11);
        bridge.authUnBind(11);
        start.host.run(100);
        List<String> answers = new ArrayList<>();
        for (String[] sent : UnityPlayer.sentMessages()) {
            if (sent[1].equals("PassportCallback")) {
                // Records each PassportCallback as type:code. Bind and unbind of 11 must give
                // types 3 and 5, each with code 10000, in that order.
                answers.add(new JSONObject(sent[2]).getInt("type") + ":" + new JSONObject(sent[2]).getJSONObject("result").getInt("code"));
            }
        }
        assertEquals("[3:10000, 5:10000]", answers.toString());
        List<String> tracked = new ArrayList<>();
        // The registered plugin records the event name and its values. The JSON string of values
        // arrives as the map {level=7}.
        PluginManager.getInstance().registerPlugin(new DefaultTrackPlugin() {
            @Override
            public void track(String eventName, Map<String, Object> values) {
                tracked.add(eventName + values);
            }
        });
        bridge.sendEvent("level_up", "{\"level\":\"7\"}", "");
        assertEquals("[level_up{level=7}]", tracked.toString());
        bridge.enterGame("{\"playerId\":\"r1\",\"serverId\":\"s1\"}");
        start.host.run(300);
        // Entering the game makes the server record an activation whose appId is "1001".
        assertEquals("1001", start.accounts.activations.get(0).get("appId").getAsString());
    }

    /** One-key login fails without the app's secret: the chooser opens, centred, and its QQ button signs in. */
    @Test
    public void oneKeyFailureOpensTheChooser() throws Exception {
        start.startServer();
        start.accounts.verifiedIdNumber = ADULT_ID;
        start.launch();
        // Inits with the secret string removed from the config, so one-key login (20) fails and
        // OtherLoginDialog opens.
        bridge.initNativeSDK(start.host.current(), start.configJson.replace("aliyun-example-secret", ""));
        start.host.run(500);
        UnityPlayer.clearSentMessages();
        bridge.login(20);
        start.host.run(500);
        assertTrue(ShadowDialog.getLatestDialog() instanceof OtherLoginDialog);
        View decor = ShadowDialog.getLatestDialog().getWindow().getDecorView(); // laid out on a screen wider than the panel
        // Lays the decor out exactly 800 by 600. The panel counts as centred when its left gap
        // equals its right gap and its top gap equals its bottom gap inside the content view.
        decor.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 800, 600);
        View panel = ((ViewGroup) decor.findViewById(android.R.id.content)).getChildAt(0);
        View content = (View) panel.getParent();
        assertEquals("centred across", content.getWidth() - panel.getRight(), panel.getLeft());
        assertEquals("centred down", content.getHeight() - panel.getBottom(), panel.getTop());
        // Ticks the checkbox, then taps the QQ button, and expects code 0 within 3 s.
        start.host.runLine(bridge, "tap w_view_checkbox_check");
        start.host.runLine(bridge, "tap btn_login_qq");
        assertEquals(0, new JSONObject(await("PassportCallback", 3000)).getJSONObject("result").getInt("code"));
    }

    /** Phone number and SMS code: the code is sent, the countdown runs, a wrong code is refused. */
    @Test
    public void phoneNumberAndSmsCodeLogin() throws Exception {
        startVerified();
        // Login type 101 opens the dialog with the phone and code fields the next steps type into.
        bridge.login(101);
        start.host.run(300);
        start.host.runLine(bridge, "tap w_view_checkbox_check");
        start.host.runLine(bridge, "type phone_login_et_phone | 13800138000");
        start.host.runLine(bridge, "tap phone_login_btn_counter_down");
        start.host.run(500);
        // Reads the code the server sent to this number; null means no code was sent.
        String code = start.accounts.sentCodes.get("13800138000");
        assertNotNull(code);
        // The send button stays disabled after sending, which shows the countdown running.
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.phone_login_btn_counter_down).isEnabled());
        // Picks a code that always differs from the sent one: "2222" if the sent code is "1111",
        // otherwise "1111".
        start.host.runLine(bridge, "type phone_login_et_vcode | " + (code.equals("1111") ? "2222" : "1111"));
        start.host.runLine(bridge, "tap phone_login_btn_login");
        // The wrong code gives no PassportCallback within 1 s, only a toast with the failure text;
        // the right code then succeeds.
        assertEquals(null, await("PassportCallback", 1000));
        assertEquals("验证失败,请再次重试", ShadowToast.getTextOfLatestToast());
        start.host.runLine(bridge, "type phone_login_et_vcode | " + code);
        start.host.runLine(bridge, "tap phone_login_btn_login");
        assertEquals(0, new JSONObject(await("PassportCallback", 3000)).getJSONObject("result").getInt("code"));
    }
}
