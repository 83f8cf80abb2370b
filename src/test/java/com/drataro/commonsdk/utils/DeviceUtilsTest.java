/*
 * Checks that DeviceUtils returns the same non-empty install id on repeated calls. It also checks
 * that the Google Play ad id lookup still calls back, with an empty string, when Play services are
 * absent, and that the stored ad id then reads back empty.
 */
package com.drataro.commonsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceUtilsTest {
    @Test
    public void installIdIsKeptAndAdIdCallbackFiresWithoutPlayServices() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String installId = DeviceUtils.getDeviceInstallId(context);
        assertFalse(installId.isEmpty());
        // The second call must return the kept value, not a newly made one.
        assertEquals(installId, DeviceUtils.getDeviceInstallId(context));

        // WalleAppData starts MBI from this callback, so it must come even when the lookup fails
        CountDownLatch done = new CountDownLatch(1);
        // The latch and AtomicReference let the callback run on any thread. If it never comes,
        // await returns false after 5 seconds and the test fails.
        AtomicReference<String> adId = new AtomicReference<>();
        DeviceUtils.initializeGooglePlayAdId(context, id -> {
            adId.set(id);
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("", adId.get());
        assertEquals("", DeviceUtils.getGooglePlayAdId(context));
    }
}
