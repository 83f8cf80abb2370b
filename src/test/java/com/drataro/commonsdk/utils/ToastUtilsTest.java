/*
 * Checks that ToastUtils.showToast shows nothing for empty text. Called from a worker thread, it
 * still shows the text in the toast layout's w_toastview_tv with short duration.
 */
package com.drataro.commonsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;
import android.widget.Toast;

import com.drataro.commonsdk.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ToastUtilsTest {
    @Test
    public void showsTheTextInItsToastViewAlsoWhenCalledOffTheMainThread() throws Exception {
        AppUtils.init(RuntimeEnvironment.getApplication());
        ToastUtils.showToast("");
        // An empty string produces no toast at all, so Robolectric has no latest toast yet.
        assertNull(ShadowToast.getLatestToast());

        Thread worker = new Thread(() -> ToastUtils.showToast("网络异常"));
        worker.start();
        // join waits for the worker to finish. The idle then runs whatever the worker posted to
        // the main looper, so the toast exists before it is read.
        worker.join();
        ShadowLooper.idleMainLooper();

        Toast toast = ShadowToast.getLatestToast();
        assertEquals("网络异常", ((TextView) toast.getView().findViewById(R.id.w_toastview_tv)).getText().toString());
        assertEquals(Toast.LENGTH_SHORT, toast.getDuration());
    }
}
