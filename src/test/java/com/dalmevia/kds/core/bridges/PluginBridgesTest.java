/*
 * Checks each plugin bridge's private usable flag. Bridges whose implementations are on the test
 * classpath report true, while bridges without theirs give fallback answers: a -1 login with an
 * empty user, no reward ad ready, and usable false.
 */
package com.dalmevia.kds.core.bridges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalmevia.kds.core.social.FFSocialUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PluginBridgesTest {
    private static boolean usable(Object bridge) throws Exception {
        // getDeclaredField only finds a field declared on the bridge's own class, so a usable
        // field inherited from a superclass would throw NoSuchFieldException.
        Field field = bridge.getClass().getDeclaredField("usable");
        field.setAccessible(true);
        return field.getBoolean(bridge);
    }

    @Test
    public void bridgesLoadTheImplementationsTheProjectHolds() throws Exception {
        Object[] loaded = {WXPluginBridge.getInstance(), QQPluginBridge.getInstance(), AliPluginBridge.getInstance(),
                WXPayPluginBridge.getInstance(), AliPayPluginBridge.getInstance(), TBAdsPluginBridge.getInstance(),
                TermsAndPolicyPluginBridge.getInstance()};
        for (Object bridge : loaded) {
            assertTrue(bridge.getClass().getSimpleName(), usable(bridge));
        }
    }

    @Test
    public void bridgesWithoutTheirPluginAnswerAsWritten() throws Exception {
        final List<Object> answers = new ArrayList<>();
        // The answers are read right after the call, so the fallback must invoke the callback
        // synchronously.
        DouYinPluginBridge.getInstance().loginAccount(null, (code, message, user) -> {
            answers.add(code);
            answers.add(user.toJSON().toString());
        });
        assertEquals(-1, answers.get(0));
        // Comparing with a fresh FFSocialUser's JSON shows that the returned user holds only
        // default values.
        assertEquals(new FFSocialUser().toJSON().toString(), answers.get(1));
        assertFalse(GMAdsPluginBridge.getInstance().isReadyAdReward());
        assertFalse(usable(AntiAddctionPluginBridge.getInstance()));
    }
}
