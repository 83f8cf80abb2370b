/*
 * Stand-in for the WindMill/ToBid ad SDK's plug-in record (com.velrilio.sdk.release.PluginInfo):
 * name, version, hash of the package, and type (0 a full package, 1 classes only).
 */
package com.velrilio.sdk.release;

public class PluginInfo {
    public final String name;
    public final String version;
    public final String hash;
    public final int type;

    public PluginInfo(String name, String version, String hash, int type) {
        this.name = name;
        this.version = version;
        this.hash = hash;
        this.type = type;
    }
}
