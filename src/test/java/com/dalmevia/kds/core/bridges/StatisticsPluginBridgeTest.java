/*
 * Registers a recording track plugin with PluginManager, then drives StatisticsPluginBridge
 * through register, login, a purchase and a custom event. It checks that each one reached the
 * plugin, in order, with the expected event names and map entries.
 */
package com.dalmevia.kds.core.bridges;

import static org.junit.Assert.assertEquals;

import com.dalmevia.kds.core.payment.FFOrder;
import com.drataro.commonsdk.utils.SdkConfigManager;
import com.drataro.core.plugin.DefaultTrackPlugin;
import com.drataro.core.utils.PluginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StatisticsPluginBridgeTest {
    /** A track plugin under the name sendEvent's "TT" type looks up. */
    public static class JuLiangPlugin extends DefaultTrackPlugin {
        final List<String> events = new ArrayList<>();
        final List<Map<String, Object>> values = new ArrayList<>();

        @Override
        public void track(String pEventName, Map<String, Object> pMap) {
            events.add(pEventName);
            values.add(pMap);
        }
    }

    @Test
    public void eventsReachTheRegisteredTrackPlugins() {
        JuLiangPlugin plugin = new JuLiangPlugin();
        // The plugin is registered before the bridge is used, so each event below finds it.
        PluginManager.getInstance().registerPlugin(plugin);
        SdkConfigManager.getInstance().init(RuntimeEnvironment.getApplication());
        StatisticsPluginBridge bridge = StatisticsPluginBridge.getInstance();
        FFOrder order = new FFOrder();
        order.setOrderId("o1");
        order.setUserId("u7");

        bridge.register("u7", "guest");
        bridge.login("u7", "guest");
        bridge.purchase(true, order);
        bridge.sendEvent(null, "level_up", "{\"level\":\"3\"}", "TT");

        assertEquals(Arrays.asList("sdk_register", "sdk_login", "sdk_payment", "level_up"), plugin.events);
        // values.get(1) is the login's map, and its loginType entry holds "u7", the first argument
        // to login, not "guest".
        assertEquals("u7", plugin.values.get(1).get("loginType"));
        // The purchase map carries the order id under cps_orderid and the order's user id under
        // ff_account_id.
        assertEquals("o1", plugin.values.get(2).get("cps_orderid"));
        assertEquals("u7", plugin.values.get(2).get("ff_account_id"));
        // The custom event's JSON text is parsed into map entries, so level reads back as "3".
        assertEquals("3", plugin.values.get(3).get("level"));
    }
}
