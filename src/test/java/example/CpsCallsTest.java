/*
 * Exercises CpsUnityBridge features one by one on a started CpsStart host. They cover
 * anti-addiction checks, the age badge and its details, the JSON message box, mail and store
 * intents, push tips leading to notification settings, the customer-service and refund bridges,
 * and the APK update flow. Results are read from Unity messages and from Robolectric shadows of
 * dialogs, popups, started intents, logs and the DownloadManager. Each call to started() takes the
 * next activity start in order.
 */
package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalmevia.kds.antiaddict.ui.AgeRelatedDetailsDialog;
import com.dalmevia.kds.core.R;
import com.dalmevia.kds.core.utils.TipsActivity;
import com.dalmevia.kds.unity.CpsUnityBridge;
import com.drataro.core.download.DownloadUtils;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CpsCallsTest {
    private CpsStart start;

    @Before
    public void setUp() throws Exception {
        start = CpsStart.initialized();
    }

    @After
    public void tearDown() {
        start.stop();
    }

    /**
     * Formats each Unity message as method, a space, then payload, in send order.
     */
    private List<String> sent() {
        List<String> sent = new ArrayList<>();
        for (String[] message : UnityPlayer.sentMessages()) {
            sent.add(message[1] + " " + message[2]);
        }
        return sent;
    }

    /** The next activity start the SDK asked for (taken before the host follows it). */
    private static Intent started() {
        // getNextStartedActivity removes the intent it returns, so two calls in a row see two
        // different starts.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void antiAddictionChecksPassAtOnceOutsideV1() throws Exception {
        start.call("AntiaddictCheck");
        start.call("PayCheck 6.00");
        start.call("AddPayNum 6.00");
        // Three calls give two messages: AntiaddictCheck and PayCheck each answer success at once,
        // and AddPayNum sends nothing.
        assertEquals("[VerifyUserCallback {\"code\":0,\"message\":\"success\"}, OnPayCheckCallback {\"code\":0,\"message\":\"success\"}]",
                sent().toString());
    }

    @Test
    public void ageTipsShowTheBadgeAndItsDetails() throws Exception {
        // The arguments are split at '|'. The first picks the 12 badge drawable and the last
        // becomes the detail text.
        start.call("ShowAgeTips 12 | 10 | 20 | 45 | 60 | 本游戏适合12岁以上的玩家");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // getCreatedFromResId shows which drawable resource the badge background was made from.
        assertEquals(R.drawable.zwcn_anti_agetips_12, shadowOf(popup.getContentView().getBackground()).getCreatedFromResId());
        // Clicking the badge opens the AgeRelatedDetailsDialog checked next.
        popup.getContentView().performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details instanceof AgeRelatedDetailsDialog && details.isShowing());
        assertEquals("本游戏适合12岁以上的玩家", ((TextView) details.findViewById(R.id.agetips_tvinfo)).getText().toString());
        // Tapping agetips_btn closes the details only; HideAgeTips then closes the badge popup.
        start.call("tap agetips_btn");
        assertFalse(details.isShowing());
        start.call("HideAgeTips");
        assertFalse(popup.isShowing());
    }

    @Test
    public void showMsgBoxShowsTheJson() throws Exception {
        // Title and JSON are split at '|'. The JSON is shown formatted, so the check below looks
        // for the spaced form of orderId in the first child of rv_json.
        start.call("showMsgBox 订单 | {\"orderId\":\"o-1\",\"items\":[1,2]}");
        Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("订单", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        View json = dialog.findViewById(R.id.rv_json);
        assertTrue(((TextView) ((android.view.ViewGroup) json).getChildAt(0)).getText().toString().contains("\"orderId\": \"o-1\""));
    }

    @Test
    public void mailAndStorePagesOpen() {
        CpsUnityBridge.getInstance().SendEmail("help@example.com", "Hi", "text");
        // The started intent wraps the mail intent as EXTRA_INTENT, as a chooser intent does; the
        // inner one carries the SENDTO action and the mailto data.
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@example.com?subject=Hi&body=text", mail.getDataString());
        CpsUnityBridge.getInstance().storeDetails();
        assertEquals("https://play.google.com/store/apps/details?id=com.ralvidex.zombiewaves.zw", started().getDataString());
        CpsUnityBridge.getInstance().requestReview(); // no store plug-in is packaged: nothing answers
        // 200 ms of host time gives a late answer the chance to arrive, so the empty list means
        // none came.
        start.host.run(200);
        assertEquals("[]", sent().toString());
    }

    @Test
    public void initPushLeadsThroughTipsToTheNotificationSettings() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // With notifications off, initPush starts TipsActivity instead of doing nothing.
        shadowOf(manager).setNotificationsEnabled(false);
        CpsUnityBridge.getInstance().initPush();
        Intent tipsIntent = started();
        assertEquals(TipsActivity.class.getName(), tipsIntent.getComponent().getClassName());
        // The host launches TipsActivity with the very intent the SDK asked for, so its extras
        // reach the activity.
        Activity tips = start.host.launch(TipsActivity.class, tipsIntent);
        // next_btn must both start the app notification settings and finish the tips activity.
        tips.findViewById(R.id.next_btn).performClick();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started().getAction());
        assertTrue(tips.isFinishing());
    }

    @Test
    public void customerServiceAndRefundReachTheirBridges() throws Exception {
        // Logs are cleared first, so the checks see only the calls made here.
        ShadowLog.clear();
        start.call("showAIHelp entrance-1");
        start.call("updateUserInfo {\"userId\":\"100001\",\"userName\":\"Hero\"}");
        start.call("resetUserInfo");
        start.call("startUnreadMessageCountPolling");
        start.call("showRefund");
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WSDK#")) {
            log.append(item.msg).append('\n');
        }
        for (String call : new String[]{"CustomerServicePluginBridge.showCustomerServiceHelpUI", "CustomerServicePluginBridge.updateUserInfo",
                "CustomerServicePluginBridge.resetUserInfo", "CustomerServicePluginBridge.setUnreadMessageCountListener",
                "DouXiaoPayPluginBridge.showRefund"}) {
            // Each bridge call must have logged its name followed by "(...) called" under tag
            // WSDK#; the call name is the assertion message.
            assertTrue(call, log.toString().contains(call + "(...) called\n"));
        }
        // Every call has been logged, but the bridges answer nothing, so no Unity message has been
        // sent.
        assertEquals("[]", sent().toString()); // their modules are not packaged: the bridges answer nothing
    }

    @Test
    public void updateApkDownloadsAsksToInstallAndFallsBackToTheBrowser() throws Exception {
        Activity activity = start.host.current();
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // The APK URL is built on the Cps passportUrl from the started config.
        String url = new JSONObject(start.configJson).getJSONObject("Cps").getString("passportUrl") + "/download/zw-200.apk";
        start.call("updateApk {\"versionCode\":\"200\",\"versionName\":\"2.0.0\",\"downloadUrl\":\"" + url + "\"}");
        // the system DownloadManager's part: fetch the enqueued request into its destination
        DownloadManager manager = activity.getSystemService(DownloadManager.class);
        // The request is looked up by the task id the SDK saved for versionCode 200.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(DownloadUtils.getDownloadTaskIdSpValue(activity, 200)));
        byte[] apk;
        // The test fetches the bytes itself, writes them to the request's destination, and marks
        // the request successful with matching sizes, so the SDK's monitor sees a finished
        // download.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            apk = in.readAllBytes();
        }
        Files.write(Paths.get(request.getDestination().getPath()), apk);
        request.setTotalSize(apk.length);
        request.setBytesSoFar(apk.length);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        start.host.run(3500); // the download monitor looks after 3 s
        assertEquals("新版本已就绪可安装,请点击立即安装（若无法安装可尝试重启游戏后再次授权安装）", text("content_tv"));
        start.call("tap right_btn"); // install: the package is not signed like the game, so the browser takes over
        assertEquals("请选择系统浏览器完成新版本包体下载,下载完成后请自行完成新版本安装", text("content_tv"));
        // The second tap on right_btn accepts the browser fallback, which reports
        // UsingSystemBrowser to Unity.
        start.call("tap right_btn");
        assertTrue(sent().contains("UpdateApkCallback {\"code\":0,\"message\":\"UsingSystemBrowser\"}"));
    }

    private static String text(String idName) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context app = RuntimeEnvironment.getApplication();
        // The id name is resolved at run time in the app's own package, then read as a TextView in
        // the latest dialog.
        return ((TextView) dialog.findViewById(app.getResources().getIdentifier(idName, "id", app.getPackageName()))).getText().toString();
    }
}
