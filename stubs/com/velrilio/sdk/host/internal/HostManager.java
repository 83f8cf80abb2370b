/*
 * Stand-in for the WindMill/ToBid ad SDK's host state (com.velrilio.sdk.host.internal.HostManager):
 * the plug-in folder (files/velrilio_plugins) and the optimized folder (app_velrilio_opt) of the
 * app. A package there is named <name>_<version>_<type>.pkg; the latest plug-in is the one with
 * the highest version, its hash the MD5 of the file.
 */
package com.velrilio.sdk.host.internal;

import android.content.Context;

import com.velrilio.sdk.release.PluginInfo;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HostManager {
    private static final Pattern FILE_NAME = Pattern.compile("(.+)_([^_]+)_(\\d+)\\.pkg");

    private File pluginDir;
    private File optimizedDir;

    public static final class Holder {
        public static final HostManager instance = new HostManager();

        public static HostManager getInstance() {
            return instance;
        }
    }

    public void init(Context context) {
        pluginDir = new File(context.getFilesDir(), "velrilio_plugins");
        pluginDir.mkdirs();
        optimizedDir = context.getDir("velrilio_opt", Context.MODE_PRIVATE);
    }

    public File getPluginDir() {
        return pluginDir;
    }

    public File getOptimizedDir() {
        return optimizedDir;
    }

    public String getPluginFileName(PluginInfo info) {
        return info.name + "_" + info.version + "_" + info.type + ".pkg";
    }

    public String getOptimizedDirName(String fileName) {
        return fileName.replace('.', '_');
    }

    public PluginInfo getLatestPluginInfo() {
        PluginInfo latest = null;
        File[] files = pluginDir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            Matcher m = FILE_NAME.matcher(file.getName());
            if (m.matches() && (latest == null || compareVersions(m.group(2), latest.version) > 0)) {
                latest = new PluginInfo(m.group(1), m.group(2), md5(file), Integer.parseInt(m.group(3)));
            }
        }
        return latest;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(part(x, i), part(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static long part(String[] parts, int i) {
        return i < parts.length && parts[i].matches("\\d{1,18}") ? Long.parseLong(parts[i]) : 0;
    }

    private static String md5(File file) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }
}
