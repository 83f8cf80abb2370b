package com.drataro.commonsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.drataro.commonsdk.common.SdkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SdkConfigManagerTest {
    @Test
    public void loadsTheAssetConfigThenTakesOneFromZW() {
        SdkConfigManager manager = SdkConfigManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication());
        manager.reload();
        SdkConfig.GameConfig game = manager.getSdkConfig().getGameConfig();
        assertTrue(game.getPassportUrl().startsWith("http://127.0.0.1:"));
        assertEquals("10000", game.getChannelId());
        assertTrue(manager.getSdkConfig().getPubKey().length() > 0);

        SdkConfig zw = new SdkConfig();
        manager.initFromZW(zw);
        // assertSame: the manager keeps the very object passed in, so later changes to zw show
        // through getSdkConfig.
        assertSame(zw, manager.getSdkConfig());
        // A newly made SdkConfig already has a GameConfig, but no game id is set in it.
        assertNull(zw.getGameConfig().getGameId());
        // a null config reads back as an empty one
        manager.initFromZW(null);
        assertNotNull(manager.getSdkConfig().getGameConfig());
    }
}
