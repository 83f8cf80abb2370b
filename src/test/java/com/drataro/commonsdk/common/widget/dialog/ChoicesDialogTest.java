/*
 * Robolectric tests that build ChoicesDialog on a set-up Activity, show it, read its title,
 * content and button texts by view id, and click its buttons. After each click the main looper is
 * idled, so any posted listener call or dismiss has run before the tests check the press counters
 * and isShowing.
 */
package com.drataro.commonsdk.common.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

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
public class ChoicesDialogTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own Activity,
     * created, started and resumed by setup(), to host the dialog.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Casts the found view to TextView, so the helper throws if the id is absent from the dialog's
     * layout or names a view that is not a TextView.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void showsBothChoicesAndAPressReachesItsListenerThenCancelsPerFlag() {
        // One counter per button: index 0 counts the left listener and index 1 the right; an array
        // lets the lambdas change them.
        final int[] presses = {0, 0};
        // The two booleans act as per-button cancel flags: as the assertions below show, a left
        // press leaves the dialog open and a right press closes it.
        ChoicesDialog dialog = new ChoicesDialog(activity, "温馨提示:", "是否立即安装?", "取消", "确定",
                false, true, () -> presses[0]++, () -> presses[1]++);
        dialog.show();
        assertTrue(ShadowDialog.getLatestDialog() == dialog && dialog.isShowing());
        assertEquals("温馨提示:", text(dialog, R.id.title_tv));
        assertEquals("是否立即安装?", text(dialog, R.id.content_tv));
        assertEquals("取消", text(dialog, R.id.left_btn));
        assertEquals("确定", text(dialog, R.id.right_btn));

        dialog.findViewById(R.id.left_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(presses[0] == 1 && dialog.isShowing());
        dialog.findViewById(R.id.right_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(presses[1] == 1 && !dialog.isShowing());
    }

    @Test
    public void singleChoiceHidesTheTitleAndLeftButtonWithoutText() {
        // This form takes one button text. The empty title hides title_tv and the missing left
        // text hides left_btn, as the next assertions check.
        ChoicesDialog dialog = new ChoicesDialog(activity, "", "新版本已就绪可安装", "立即安装", false, null);
        dialog.show();
        assertEquals(View.GONE, dialog.findViewById(R.id.title_tv).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.left_btn).getVisibility());
        assertEquals("立即安装", text(dialog, R.id.right_btn));
        // a null listener with the cancel flag off leaves the dialog open
        dialog.findViewById(R.id.right_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());
    }
}
