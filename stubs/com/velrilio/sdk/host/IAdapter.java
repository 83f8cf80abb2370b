/*
 * Stand-in for the WindMill/ToBid ad SDK's ad-network adapter plug-in
 * (com.velrilio.sdk.host.IAdapter), kept by the loader under its platform id.
 */
package com.velrilio.sdk.host;

public interface IAdapter extends IPlugin {
}
