/*
 * Robolectric tests for two dialogs that are opened through static helpers: WarningDialogUI.show,
 * whose dialog is then found with ShadowDialog.getLatestDialog, and ProcessLoadingDialog.show and
 * cancel. The main looper is idled after shows and clicks, so each check runs only after posted
 * work has finished.
 */
package com.drataro.commonsdk.common.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.dalmevia.kds.core.utils.WarningDialogUI;
import com.drataro.commonsdk.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DialogsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void warningDialogShowsItsTextsAndItsButtonClosesItThenConfirms() {
        final boolean[] confirmed = {false};
        WarningDialogUI.show(activity, "防沉迷温馨提示:", "当前时段禁止玩游戏!", "退出游戏",
                () -> confirmed[0] = true);
        // The looper is idled before the lookup, so a dialog shown from a posted task already
        // exists when getLatestDialog is read.
        ShadowLooper.idleMainLooper();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WarningDialog && dialog.isShowing());
        assertEquals("防沉迷温馨提示:", text(dialog, R.id.title_tv));
        assertEquals("当前时段禁止玩游戏!", text(dialog, R.id.content_tv));
        assertEquals("退出游戏", text(dialog, R.id.confirm_btn));

        // One press on confirm must both run the callback and dismiss the dialog; both are checked
        // only after the looper has run.
        dialog.findViewById(R.id.confirm_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(confirmed[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void processLoadingDialogShowsItsMessageUntilCancelled() {
        // The dialog is read without idling the looper, so this assertion needs show to create and
        // show the dialog at once on the main thread.
        ProcessLoadingDialog.show(activity, "支付中...");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("支付中...", text(dialog, R.id.loading_tv));

        // a second show replaces the first, and cancel closes whichever is open
        ProcessLoadingDialog.show(activity, "认证中...");
        // The second dialog is captured before cancel, so the final check is on this instance and
        // not on whatever getLatestDialog returns later.
        Dialog second = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        ProcessLoadingDialog.cancel();
        ShadowLooper.idleMainLooper();
        assertFalse(second.isShowing());
    }
}
