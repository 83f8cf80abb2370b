/*
 * CpsReissueOrders from the start example: when the game starts again and enters the game, an order
 * that the server holds paid but undelivered and the local table lacks reaches Unity as a repaired
 * order, also when the game entered the game once before its login was answered, and a stored order
 * whose WeChat answer never came back is checked again a minute later.
 */
package example;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import com.dalmevia.kds.global.account.AccountRequest;
import com.dalmevia.kds.platform.CpsReissueOrders;
import com.dalmevia.kds.platform.wxpay.WXPayEntryActivity;
import com.dalmevia.kds.unity.CpsUnityBridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

// The local table's and CpsReissueOrders' clock follows SystemClock here, so a minute can pass.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.dalmevia.kds.platform.pay.db", "com.dalmevia.kds.platform.CpsReissueOrders"})
public class CpsReissueTest {
    @Test
    public void reissueReportsMissedOrdersAndRechecksStoredOnes() throws Exception {
        CpsStart start = CpsPayTest.loggedIn();
        try {
            CpsPayTest.openPay(start);
            start.host.runLine(null, "tap btn_pay_alipay");
            CpsPayTest.await(start, true, () -> start.payments.orders.size() == 1
                    && !CpsPayTest.payments(start.payments.orders.keySet().iterator().next()).isEmpty());
            String missed = start.payments.orders.keySet().iterator().next();
            start.payments.paid(missed); // the user did pay after all: Alipay tells the server late

            CpsPayTest.openPay(start).findViewById(CpsPayTest.id("btn_pay_wechat")).performClick();
            CpsPayTest.await(start, false, () -> start.payments.orders.size() == 2 && WXPayEntryActivity.currentFFOrder != null
                    && CpsPayTest.stored(WXPayEntryActivity.currentFFOrder.getOrderId()) != null);
            String stored = WXPayEntryActivity.currentFFOrder.getOrderId();
            start.payments.paid(stored); // paid, but WeChat's answer never reaches the game, which stops

            SystemClock.sleep(61000);
            for (String once : new String[]{"hasAlreadyStarted", "hasAlreadyScheduled"}) {
                Field field = CpsReissueOrders.class.getDeclaredField(once);
                field.setAccessible(true);
                field.set(CpsReissueOrders.getInstance(), false);
            }
            // the game enters the game before its login is answered, then again after it
            Object user = ReflectionHelpers.getStaticField(AccountRequest.class, "currentUserInfo");
            ReflectionHelpers.setStaticField(AccountRequest.class, "currentUserInfo", null);
            CpsUnityBridge.getInstance().enterGame("{\"playerId\":\"p1\",\"serverId\":\"s1\"}");
            CpsPayTest.await(start, false, () -> ReflectionHelpers.<Boolean>getField(CpsReissueOrders.getInstance(), "hasAlreadyScheduled"));
            ReflectionHelpers.setStaticField(AccountRequest.class, "currentUserInfo", user);
            CpsUnityBridge.getInstance().enterGame("{\"playerId\":\"p1\",\"serverId\":\"s1\"}");
            CpsPayTest.await(start, false, () -> CpsPayTest.payments(missed).size() == 2 && CpsPayTest.payments(stored).size() == 1);
            for (JSONObject repaired : new JSONObject[]{CpsPayTest.payments(missed).get(1), CpsPayTest.payments(stored).get(0)}) {
                assertEquals(1, repaired.getInt("type"));
                assertEquals(0, repaired.getJSONObject("result").getInt("code"));
            }
        } finally {
            start.stop();
        }
    }
}
