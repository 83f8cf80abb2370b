/*
 * Stand-in for the game's update download host: "/download/<name>.apk" answers a package made from
 * the name (a zip holding one entry that names it), unsigned like any file a browser or the
 * system's DownloadManager fetches. It is not an APK signed like the game, so the SDK's installer
 * check refuses it and turns to the browser download.
 */
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UpdateRoutes {
    public static void install(GameServer server) {
        server.download("/download/", UpdateRoutes::apk);
    }

    private static byte[] apk(String path) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("stand-in.txt"));
            zip.write(path.substring(path.lastIndexOf('/') + 1).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }
}
