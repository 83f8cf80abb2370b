/*
 * The Walle start as Android and the game run it, shared by WalleExample and WalleStartTest: the
 * stand-in servers at the settings' address (SDKConfig_Android.json), the plug-in providers the
 * manifest declares (Robolectric does not create them itself), a device on wifi, WalleSDKLaunchActivity followed to
 * WalleSDKMainActivity, and the WalleSDK callbacks a game sets, each printing what it gets.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.drataro.commonsdk.WalleSDK;
import com.drataro.core.interf.WallePassportCallback;
import com.drataro.core.interf.WallePayCallback;
import com.drataro.core.interf.WalleStoreViewCallback;
import com.drataro.core.interf.WalleSystemCallback;
import com.drataro.commonsdk.WalleSDKLaunchActivity;
import com.drataro.plugin.qq.QQLoginPluginProvider;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.nio.file.Files;
import java.nio.file.Paths;

import standin.server.GameServer;
import standin.server.WalleRoutes;

public final class WalleStart {
    public static final String SETTINGS = "src/main/assets/SDKConfig_Android.json";
    public final ExampleHost host = new ExampleHost();
    public final JsonObject settings;
    public final GameServer server;
    /** Bytes the server's /download/ path serves (the update APK). */
    public byte[] download = "stand-in apk".getBytes();

    public WalleStart() throws Exception {
        if (Boolean.getBoolean("log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        settings = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(SETTINGS)))).getAsJsonObject();
        server = new GameServer(settings.getAsJsonObject("GameConfig").get("passportUrl").getAsString(),
                settings.get("pubKey").getAsString());
        WalleRoutes.install(server);
        server.download("/download/", path -> download);
    }

    /** Starts the server; waits while another run on this machine holds the settings' port. */
    public void startServer() throws Exception {
        for (int i = 0; ; i++) {
            try {
                server.start();
                return;
            } catch (java.net.BindException busy) {
                if (i == 600) {
                    throw busy;
                }
                Thread.sleep(100);
            }
        }
    }

    /** The config the game passes to init. */
    public String initParams() {
        JsonObject params = new JsonObject();
        params.add("pubKey", settings.get("pubKey"));
        return params.toString();
    }

    /** Android's part: providers, then the launcher activity; returns the main activity. */
    public Activity launch() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        Robolectric.setupContentProvider(QQLoginPluginProvider.class,
                RuntimeEnvironment.getApplication().getPackageName() + ".QQLoginPluginProvider");
        host.launch(WalleSDKLaunchActivity.class, null);
        host.run(100);
        WalleSDK sdk = WalleSDK.getInstance();
        sdk.walleSystemListener = host.callback(WalleSystemCallback.class);
        sdk.wallePassportCallback = host.callback(WallePassportCallback.class);
        sdk.wallePayCallback = host.callback(WallePayCallback.class);
        sdk.storeViewCallback = host.callback(WalleStoreViewCallback.class);
        return host.current();
    }

    /** Runs the main looper until a callback call starting with prefix has come, or timeout. */
    public String await(String prefix, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < deadline) {
            synchronized (host.callbacks) {
                for (String call : host.callbacks) {
                    if (call.startsWith(prefix)) {
                        return call;
                    }
                }
            }
            host.run(50);
        }
        return null;
    }
}
