/*
 * Stand-in for the WindMill/ToBid ad SDK's plug-in resources (com.velrilio.sdk.release.PluginResources):
 * Resources over the plug-in's asset manager, with the host's display metrics and configuration.
 */
package com.velrilio.sdk.release;

import android.content.res.AssetManager;
import android.content.res.Resources;

public class PluginResources extends Resources {
    public PluginResources(AssetManager assets, Resources parent) {
        super(assets, parent.getDisplayMetrics(), parent.getConfiguration());
    }
}
