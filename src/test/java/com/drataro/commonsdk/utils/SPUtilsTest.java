/*
 * Resets the SPUtils singleton by reflection, then checks four things: getInstance throws before
 * init, the first init's file wins over a later one, the uid reads back as expected, and
 * clearAccount removes both the account-type entry and the entry its value names while other keys
 * stay.
 */
package com.drataro.commonsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SPUtilsTest {
    @Test
    public void needsInitKeepsFirstFileAndClearAccountDropsTheTypedEntry() throws Exception {
        // The static field is cleared so this test sees an uninitialized SPUtils even if another
        // test in the same process already called init.
        Field instance = SPUtils.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertThrows(IllegalStateException.class, SPUtils::getInstance);

        Context context = RuntimeEnvironment.getApplication();
        SPUtils.init(context, "");          // empty name: walle_config
        SPUtils.init(context, "other_file"); // ignored, the first file stays
        SPUtils sp = SPUtils.getInstance();
        assertEquals("123456789", sp.getUid());

        // putString returns the SPUtils, so the calls chain. The guest key is the one named by
        // ACCOUNT_TYPE's value.
        sp.putString(SPUtils.ACCOUNT_TYPE, "guest").putString("guest", "{\"userId\":\"7\"}").putString("keep", "k");
        // Read straight from walle_config, this shows the empty name chose that file.
        assertEquals("guest", context.getSharedPreferences("walle_config", Context.MODE_PRIVATE)
                .getString(SPUtils.ACCOUNT_TYPE, null));
        sp.clearAccount();
        // A removed key reads back as an empty string, not null.
        assertEquals("", sp.getString("guest"));
        assertEquals("", sp.getString(SPUtils.ACCOUNT_TYPE));
        assertEquals("k", sp.getString("keep"));
    }
}
