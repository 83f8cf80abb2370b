/*
 * Walks the flow when notifications are off: OpenNotificationSetting opens TipsActivity, and its
 * next button opens the app notification settings. After notifications are turned on, onRestart
 * reports onOpen to the listener once.
 */
package com.dalmevia.kds.core.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NotificationUtilTest {
    @Test
    public void notificationsOffSendTheUserToTipsThenToSettings() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // Disabling notifications on the shadow manager is what makes the util show the tips
        // screen.
        shadowOf(manager).setNotificationsEnabled(false);
        final List<String> answers = new ArrayList<>();
        NotificationUtil.OpenNotificationSetting(game, new NotificationUtil.onSettingListener() {
            public void onOpen() {
                answers.add("open");
            }

            public void onClose() {
                answers.add("close");
            }
        });
        Intent tips = shadowOf(game).getNextStartedActivity();
        assertEquals(TipsActivity.class.getName(), tips.getComponent().getClassName());

        // Starts TipsActivity with the very intent the util sent, as the system would.
        TipsActivity activity = Robolectric.buildActivity(TipsActivity.class, tips).setup().get();
        ((TextView) activity.findViewById(com.dalmevia.kds.core.R.id.next_btn)).performClick();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(manager).setNotificationsEnabled(true);
        // onRestart checks the state again, and with notifications now enabled the listener hears
        // onOpen and never onClose.
        NotificationUtil.onRestart();
        assertEquals("[open]", answers.toString());
    }
}
