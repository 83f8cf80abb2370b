/*
 * Stand-in for the WindMill/ToBid ad SDK's core plug-in (com.velrilio.sdk.host.ICore), the one
 * the loader keeps under the key "core".
 */
package com.velrilio.sdk.host;

public interface ICore extends IPlugin {
    String getVersion();
}
