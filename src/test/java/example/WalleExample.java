package example;

import com.drataro.commonsdk.WalleSDK;
import com.drataro.commonsdk.WalleSDKApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Plays Unity's part for the Walle start: the stand-in servers, WalleSDKApplication,
 * WalleSDKLaunchActivity (privacy) and WalleSDKMainActivity as Android starts them, the game's
 * WalleSDK callbacks (each call printed as [callback]), then the WalleSDK calls of the script
 * (system property script, default examples/walle.script; format in ExampleHost). Messages to
 * Unity are printed by the UnityPlayer stand-in.
 * Run: mvn -B test -Dtest=WalleExample -Dscript=examples/walle.script
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WalleSDKApplication.class)
public class WalleExample {

    @Test
    public void run() throws Exception {
        WalleStart start = new WalleStart();
        start.startServer();
        try {
            start.launch();
            start.host.runScript(WalleSDK.getInstance(), System.getProperty("script", "examples/walle.script"));
        } finally {
            start.server.stop();
        }
    }
}
