/*
 * Stand-in for the WindMill/ToBid ad SDK's classes-only plug-in (com.velrilio.sdk.release.DexPlugin).
 * load reads plugin.properties from the package: "key" is the key the loader keeps the plug-in
 * under ("core", or an ad network's platform id) and "class" the plug-in's entry class, which
 * load creates with the plug-in's class loader and which must be an IPlugin. The plug-in answers
 * for itself from its record: its name and version.
 */
package com.velrilio.sdk.release;

import com.velrilio.sdk.host.IAdapter;
import com.velrilio.sdk.host.ICore;
import com.velrilio.sdk.host.IPlugin;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

public class DexPlugin implements ICore, IAdapter {
    public final String name;
    public final String version;
    public final String hash;
    public final String path;
    public final PluginClassLoader classLoader;
    public String key;
    public IPlugin entry;

    public DexPlugin(String name, String version, String hash, String path, PluginClassLoader classLoader) {
        this.name = name;
        this.version = version;
        this.hash = hash;
        this.path = path;
        this.classLoader = classLoader;
    }

    public void load() throws Exception {
        URL descriptor = classLoader.findResource("plugin.properties");
        if (descriptor == null) {
            throw new FileNotFoundException("plugin.properties not in " + path);
        }
        Properties properties = new Properties();
        try (InputStream in = descriptor.openStream()) {
            properties.load(in);
        }
        entry = (IPlugin) classLoader.loadClass(properties.getProperty("class")).getDeclaredConstructor().newInstance();
        key = properties.getProperty("key");
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{key=" + key + ", name=" + name + ", version=" + version
                + ", entry=" + (entry == null ? null : entry.getClass().getName()) + "}";
    }
}
