/*
 * Stand-in for the WindMill/ToBid ad SDK's plug-in event (com.velrilio.sdk.host.internal.event):
 * what happened, to which plug-in file, at which version.
 */
package com.velrilio.sdk.host.internal.event;

import java.io.File;

public class PluginEvent {
    public final EventType type;
    public final File file;
    public final String version;

    public PluginEvent(EventType type, File file, String version) {
        this.type = type;
        this.file = file;
        this.version = version;
    }

    @Override
    public String toString() {
        return type + " " + file.getName() + " " + version;
    }
}
