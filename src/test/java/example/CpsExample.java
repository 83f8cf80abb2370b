/*
 * The CPS start example: plays Unity's part under Robolectric. Starts the stand-in server, the
 * application and LaunchActivity as Android does, then calls the CpsUnityBridge methods that the
 * script names (system property "script", default examples/cps.script). Every UnitySendMessage is
 * printed by the Unity stand-in. Run: mvn -B test -Dtest=CpsExample -Dscript=examples/cps.script
 */
package example;

import com.dalmevia.kds.unity.CpsUnityBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CpsExample {
    @Test
    public void run() throws Exception {
        CpsStart start = new CpsStart();
        start.startServer();
        try {
            start.launch();
            start.host.runScript(CpsUnityBridge.getInstance(), System.getProperty("script", "examples/cps.script"));
        } finally {
            start.stop();
        }
    }
}
