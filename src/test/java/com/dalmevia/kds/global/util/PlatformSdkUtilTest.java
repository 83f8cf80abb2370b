/*
 * Checks that getUrlStringValue returns a string resource found by name and falls back to the
 * given default when the name is unknown.
 */
package com.dalmevia.kds.global.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlatformSdkUtilTest {
    @Test
    public void readsUrlStringsMadeByAaptAndFallsBackForOthers() {
        Context context = RuntimeEnvironment.getApplication();
        // The expected text is read through the generated R class, so both sides resolve the same
        // resource.
        assertEquals(context.getString(com.ralvidex.zombiewaves.zw.R.string.URL_TERMS_CN),
                PlatformSdkUtil.getUrlStringValue(context, "URL_TERMS_CN", "fallback"));
        // An unknown name yields the default rather than an exception.
        assertEquals("fallback", PlatformSdkUtil.getUrlStringValue(context, "NO_SUCH_URL", "fallback"));
        // a string resource without "http" yields the default as well
        assertEquals("fallback", PlatformSdkUtil.getUrlStringValue(context, "app_name", "fallback"));
    }
}
