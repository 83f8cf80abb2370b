/*
 * Stand-in for the WindMill/ToBid ad SDK's full plug-in (com.velrilio.sdk.release.CorePlugin): a
 * DexPlugin that also carries the package's assets, resources and package metadata.
 */
package com.velrilio.sdk.release;

import android.content.pm.PackageInfo;
import android.content.res.AssetManager;

public class CorePlugin extends DexPlugin {
    public final AssetManager assetManager;
    public final PluginResources resources;
    public final PackageInfo packageInfo;

    public CorePlugin(String name, String version, String hash, String path, PluginClassLoader classLoader,
            AssetManager assetManager, PluginResources resources, PackageInfo packageInfo) {
        super(name, version, hash, path, classLoader);
        this.assetManager = assetManager;
        this.resources = resources;
        this.packageInfo = packageInfo;
    }
}
