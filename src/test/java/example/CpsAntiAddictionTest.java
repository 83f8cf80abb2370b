/*
 * Drives the anti-addiction flow through CpsStart. A login opens the ID card dialog, typing and
 * taps are sent as text commands, and start.host.run advances time so server replies and timers
 * come in. Unity messages are read from UnityPlayer.sentMessages, and the server's stored accounts
 * and online minutes are read from start.accounts and start.antiAddict. One test has an adult pass
 * after two refused IDs. The other gives a minor a two-minute allowance, expects a warning toast,
 * then a kick-out HeartCallback.
 */
package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.dalmevia.kds.antiaddict.AntiAddictionManager;
import com.dalmevia.kds.antiaddict.ui.IDCardVerificationProcessDialog;
import com.dalmevia.kds.core.R;
import com.dalmevia.kds.unity.CpsUnityBridge;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class CpsAntiAddictionTest {
    private CpsStart start;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh start, which tearDown stops.
        start = CpsStart.initialized();
    }

    @After
    public void tearDown() {
        AntiAddictionManager.getInstance().startOnLineCheck(start.host.current()); // stops a minor's heartbeat
        start.stop();
    }

    /**
     * Logs in, checks that the ID card verification dialog is what opens, and fills both fields;
     * the caller then taps or retypes.
     */
    private Dialog loginAndType(String name, String idNumber) throws Exception {
        start.call("login 1");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof IDCardVerificationProcessDialog && dialog.isShowing());
        start.call("type idcarddialog_name | " + name);
        start.call("type idcarddialog_id | " + idNumber);
        return dialog;
    }

    /**
     * Returns the payload of the first message sent to the given Unity method, or null if none was
     * sent.
     */
    private String sent(String method) {
        for (String[] message : UnityPlayer.sentMessages()) {
            if (message[1].equals(method)) {
                return message[2];
            }
        }
        return null;
    }

    @Test
    public void anAdultVerifiesAndLogsInAfterARefusal() throws Exception {
        Dialog dialog = loginAndType("张三", "");
        // The submit button stays disabled while the ID field is empty.
        assertFalse(dialog.findViewById(R.id.tv_renzheng).isEnabled());
        start.call("type idcarddialog_id | 110105199003071230"); // the check digit does not fit
        start.call("tap tv_renzheng");
        // 1600 ms of host time lets the server's refusal come back and appear in tv_error_msg.
        start.host.run(1600);
        assertEquals("Bad Request", ((TextView) dialog.findViewById(R.id.tv_error_msg)).getText().toString());
        start.call("type idcarddialog_name | 张三");
        start.call("type idcarddialog_id | 110105850307123"); // 15 characters, born 1985: sent to the server too
        start.call("tap tv_renzheng");
        start.host.run(1600);
        assertEquals("Bad Request", ((TextView) dialog.findViewById(R.id.tv_error_msg)).getText().toString());
        start.call("type idcarddialog_name | 张三");
        start.call("type idcarddialog_id | 110105199003071239");
        start.call("tap tv_renzheng");
        start.host.run(1000);
        // An accepted ID closes the dialog without a confirm step, unlike the minor's case below.
        assertFalse(dialog.isShowing());
        String userId = CpsUnityBridge.getInstance().getCurrentUserId();
        // The server stored the accepted ID number under the user id the bridge now reports.
        assertEquals("110105199003071239", start.accounts.accounts.get(userId).idNumber);
        assertTrue(sent("PassportCallback").contains(userId));
        start.host.run(3500); // the online check's first beat
        // The first beat counts one online minute for this user.
        assertEquals(1, start.antiAddict.onlineMinutes.get(userId).get());
    }

    @Test
    public void aMinorConfirmsAndIsWarnedThenKickedOut() throws Exception {
        // With a two-minute allowance, the first beat leaves one minute and the next one ends
        // play.
        start.antiAddict.minorMinutes = 2;
        Dialog dialog = loginAndType("李四", "110105201503071235");
        start.call("tap tv_renzheng");
        // For a minor, the tap shows a confirm step with the identified type instead of closing
        // the dialog.
        assertEquals("身份认证：未成年人", ((TextView) dialog.findViewById(R.id.tv_confirm_type)).getText().toString());
        start.call("tap tv_confirm");
        start.host.run(1000);
        assertFalse(dialog.isShowing());
        // Issued before the beats, so the later kick-out arrives as a HeartCallback message to
        // Unity.
        start.call("SetHeartCallback");
        start.host.run(3500); // the heartbeat's first beat: one minute left
        assertEquals("亲爱的未成年玩家,今日游戏时间还剩1分钟", ShadowToast.getTextOfLatestToast());
        // The Timer's task is read by reflection and run directly, so the second beat does not
        // wait on real time.
        Field task = AntiAddictionManager.class.getDeclaredField("antiAddictionCheckTask");
        task.setAccessible(true);
        ((TimerTask) task.get(AntiAddictionManager.getInstance())).run(); // the next beat, as the Timer runs it
        start.host.run(1000);
        // Code 201 carries the message that play time is over and the minor is taken offline.
        assertEquals("{\"code\":201,\"message\":\"未成年玩家游戏时间结束,立即踢人下线\"}", sent("HeartCallback"));
    }
}
