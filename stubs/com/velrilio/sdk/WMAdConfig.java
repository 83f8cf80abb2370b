/*
 * Stand-in for the WindMill/ToBid ad SDK's start configuration (com.velrilio.sdk.WMAdConfig),
 * built by its Builder; the stand-in has no options.
 */
package com.velrilio.sdk;

public class WMAdConfig {
    private WMAdConfig() {
    }

    public static class Builder {
        public WMAdConfig build() {
            return new WMAdConfig();
        }
    }
}
