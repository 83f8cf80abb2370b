/*
 * Stand-in for the WindMill/ToBid ad SDK's plug-in downloader
 * (com.velrilio.sdk.host.internal.PluginDownloader): there is no plug-in server here, so download
 * fetches nothing and only the packages already in HostManager's plug-in folder are loaded.
 */
package com.velrilio.sdk.host.internal;

import com.velrilio.sdk.common.logger.LogFactory;

public class PluginDownloader {
    public static final class Holder {
        public static final PluginDownloader instance = new PluginDownloader();

        public static PluginDownloader getInstance() {
            return instance;
        }
    }

    public void download() {
        LogFactory.getLogger().i("Athena", () -> "PluginDownloader: no plugin server, nothing to download");
    }
}
