/*
 * Checks that the device UUID is stored both in a file on external storage and in
 * SharedPreferences. Deleting the file or clearing the preferences still yields the same value,
 * and the file is written again.
 */
package com.dalmevia.kds.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FFUtilsTest {
    @Test
    public void deviceUuidSurvivesLosingEitherTheFileOrThePreferences() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting these permissions and setting legacy storage let the code reach the external
        // storage path.
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        String uuid = FFUtils.getDeviceUUID(app);
        File file = new File(Environment.getExternalStorageDirectory() + "/Android/data/", "cps_device_uuid");

        // A successful delete proves the first call wrote the file.
        assertTrue(file.delete());
        assertEquals(uuid, FFUtils.getDeviceUUID(app));
        assertTrue(file.exists());
        app.getSharedPreferences("com.dalmevia.kds", Context.MODE_PRIVATE).edit().clear().commit();
        assertEquals(uuid, FFUtils.getDeviceUUID(app));
        // Also fixes the value's length at 32 characters.
        assertEquals(32, uuid.length());
    }
}
