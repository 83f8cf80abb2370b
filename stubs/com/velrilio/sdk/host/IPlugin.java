/*
 * Stand-in for the WindMill/ToBid ad SDK's loaded plug-in (com.velrilio.sdk.host.IPlugin).
 */
package com.velrilio.sdk.host;

public interface IPlugin {
    String getName();
}
