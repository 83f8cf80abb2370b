/*
 * Stand-in for Baidu's com.baidu.appwalle.ChannelReader: reads the channel text from the installed
 * APK's META-INF/channel entry, or "" when there is none.
 */
package com.baidu.appwalle;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelReader {

    public static String get(Context context) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            ZipEntry entry = apk.getEntry("META-INF/channel");
            if (entry == null) {
                return "";
            }
            try (InputStream in = apk.getInputStream(entry)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
            }
        } catch (Exception e) {
            return "";
        }
    }
}
