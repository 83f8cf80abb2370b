package example;

import static java.nio.charset.StandardCharsets.UTF_8;

import android.content.Context;

import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.common.function.Result;
import com.velrilio.sdk.host.ICore;
import com.velrilio.sdk.host.PluginManager;
import com.velrilio.sdk.host.internal.HostManager;
import com.velrilio.sdk.release.DexPlugin;
import com.velrilio.sdk.release.PluginInfo;
import com.velrilio.sdk.release.VersionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The ad SDK's plug-in loader at work: PluginManager.initAsync first with no plug-in package (the
 * failure path), then with a classes-only package (type 1) that this example writes into the
 * plug-in folder, printing the core found and the version saved.
 * Run: mvn -B -o test -Dtest=AdLoaderExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdLoaderExample {

    /** The entry class of the example's package; the package carries a copy of its class bytes. */
    public static class DemoCore implements ICore {
        @Override
        public String getName() {
            return "demo core";
        }

        @Override
        public String getVersion() {
            return "1.0.0";
        }
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        System.out.println("initAsync, no plugin package: " + describe(init(context)));
        System.out.println("package written: " + writeCorePackage(context, "1.0.0"));
        System.out.println("initAsync: " + describe(init(context)));
        System.out.println("version saved: " + VersionManager.Holder.getInstance().getVersion(context));
    }

    private static String describe(Object answer) {
        if (answer instanceof DexPlugin) {
            DexPlugin core = (DexPlugin) answer;
            return "core found: " + core + ", entry loaded by "
                    + core.entry.getClass().getClassLoader().getClass().getSimpleName() + " from " + core.path;
        }
        return "failed: " + answer;
    }

    /** Runs initAsync and waits for its answer: the ICore found, or the WindMillError. */
    public static Object init(Context context) throws InterruptedException {
        BlockingQueue<Object> answer = new ArrayBlockingQueue<>(1);
        PluginManager.getInstance().initAsync(context, new Result<ICore, WindMillError>() {
            @Override
            public void onSuccess(ICore core) {
                answer.add(core);
            }

            @Override
            public void onFail(WindMillError error) {
                answer.add(error);
            }
        });
        return answer.poll(10, TimeUnit.SECONDS);
    }

    /**
     * Writes a type-1 package (plugin.properties naming DemoCore under the key "core", and
     * DemoCore's class file) into the ad SDK's plug-in folder.
     */
    public static File writeCorePackage(Context context, String version) throws IOException {
        HostManager host = HostManager.Holder.getInstance();
        host.init(context);
        File file = new File(host.getPluginDir(), host.getPluginFileName(new PluginInfo("core", version, null, 1)));
        String classFile = DemoCore.class.getName().replace('.', '/') + ".class";
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
                InputStream in = DemoCore.class.getClassLoader().getResourceAsStream(classFile)) {
            zip.putNextEntry(new ZipEntry("plugin.properties"));
            zip.write(("key=core\nclass=" + DemoCore.class.getName() + "\n").getBytes(UTF_8));
            zip.putNextEntry(new ZipEntry(classFile));
            in.transferTo(zip);
        }
        return file;
    }
}
