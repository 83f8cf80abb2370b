/*
 * Checks that FFAppData, once given its init values and the application, puts them into toJSON
 * together with device values read from the system.
 */
package com.dalmevia.kds.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FFAppDataTest {
    @Test
    public void toJsonCarriesTheAppAndDeviceReadAtApplicationCreate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's settings provider returns this value as ANDROID_ID, which toJSON reports
        // as deviceIdCommon.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        FFAppData.initData("1001", "2.11.5", "official");
        FFAppData.onApplicationCreate(app);
        JSONObject json = FFAppData.toJSON();

        // appId is the package name, not the "1001" passed to initData.
        assertEquals(app.getPackageName(), json.getString("appId"));
        // The expected version name is fixed, so it must match what the application under test
        // reports.
        assertEquals("2.0.8", json.getString("appVersion"));
        assertEquals("official", json.getString("pkgChannel"));
        assertEquals("2.11.5", json.getString("sdkVersion"));
        assertEquals(FFAppData.osVersion, json.getString("osVersion"));
        assertEquals("a1b2c3", json.getString("deviceIdCommon"));
        assertFalse(json.getString("model").isEmpty());
        // oaid is present but empty here.
        assertEquals("", json.getString("oaid"));
    }
}
