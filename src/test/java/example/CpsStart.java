/*
 * The CPS start as Android and Unity run it, for the example and the tests: the stand-in server at
 * the address the config names, the manifest's application (CpsApplication, made by Robolectric),
 * LaunchActivity as the launcher starts it (the player agrees to the consent dialog), then the
 * activities the SDK starts.
 */
package example;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.dalmevia.kds.platform.LaunchActivity;
import com.dalmevia.kds.unity.CpsUnityBridge;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

import standin.server.AntiAddictRoutes;
import standin.server.CpsPayRoutes;
import standin.server.CpsRoutes;
import standin.server.GameServer;
import standin.server.UpdateRoutes;

public class CpsStart {
    public static final String CONFIG = System.getProperty("config", "examples/cps-config.json");
    public static final String PRODUCTS = "examples/cps-products.json";

    public final ExampleHost host = new ExampleHost();
    public final String configJson;
    public GameServer server;
    public CpsRoutes accounts;
    public AntiAddictRoutes antiAddict;
    public CpsPayRoutes payments;

    public CpsStart(String configPath) throws Exception {
        configJson = new String(Files.readAllBytes(Paths.get(configPath)), "UTF-8");
    }

    public CpsStart() throws Exception {
        this(CONFIG);
    }

    public GameServer startServer() throws Exception {
        JSONObject cps = new JSONObject(configJson).getJSONObject("Cps");
        server = new GameServer(cps.getString("passportUrl"), cps.getString("gameSdkPublicKey"));
        accounts = CpsRoutes.install(server);
        antiAddict = AntiAddictRoutes.install(server, accounts);
        UpdateRoutes.install(server);
        payments = CpsPayRoutes.install(server);
        if (Files.exists(Paths.get(PRODUCTS))) { // the server's product table: id -> price in fen
            JSONObject products = new JSONObject(new String(Files.readAllBytes(Paths.get(PRODUCTS)), "UTF-8"));
            for (String id : products.keySet()) {
                payments.prices.put(id, products.getLong(id));
            }
        }
        server.start();
        return server;
    }

    /** Starts the launcher activity and runs until the SDK's first screens are up. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        host.launch(LaunchActivity.class, intent);
        host.run(300);
        answerConsent(true);
        return host.current();
    }

    /** PolicyDialog renumbers its exit_btn and next_btn to these ids. */
    public static final int CONSENT_REFUSE = 100000, CONSENT_AGREE = 100001;

    /** The player's answer to the consent dialog, when it is showing. */
    public void answerConsent(boolean agree) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.findViewById(CONSENT_AGREE) != null) {
            dialog.findViewById(agree ? CONSENT_AGREE : CONSENT_REFUSE).performClick();
            host.run(300);
        }
    }

    /** A fresh start up to initNativeSDK, with Unity's received messages cleared. */
    public static CpsStart initialized() throws Exception {
        com.dalmevia.kds.platform.MainActivity.mainActivity = null;
        CpsStart start = new CpsStart();
        start.startServer();
        start.launch();
        start.initNativeSDK();
        com.unity3d.player.UnityPlayer.clearSentMessages();
        return start;
    }

    /** One script line against the bridge, as the example runs it. */
    public Object call(String line) throws Exception {
        return host.runLine(CpsUnityBridge.getInstance(), line);
    }

    /** What the game does first: initNativeSDK with the config, on the current activity. */
    public void initNativeSDK() {
        CpsUnityBridge.getInstance().initNativeSDK(host.current(), configJson);
        host.run(500);
    }

    public void stop() {
        if (server != null) {
            server.stop();
        }
    }
}
