/*
 * Stand-in for the WindMill/ToBid ad SDK's event reporter (com.velrilio.sdk.host.internal.event):
 * no network, so an event is only logged.
 */
package com.velrilio.sdk.host.internal.event;

import com.velrilio.sdk.common.logger.LogFactory;

public class EventReporter {
    private static final EventReporter INSTANCE = new EventReporter();

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    public void report(PluginEvent event) {
        LogFactory.getLogger().i("Athena", () -> "EventReporter: " + event);
    }
}
