/*
 * The CPS payment jobs from the start example: a logged-in player pays through OtherPayDialog with
 * WeChat Pay or Alipay, unpaid (the stand-ins' answer) and paid (set here, with the provider's
 * notification and the game's delivery played on the stand-in server), and asks localizedProducts.
 */
package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.widget.TextView;

import com.alipay.sdk.app.PayTaskAnswer;
import com.dalmevia.kds.core.payment.FFOrder;
import com.dalmevia.kds.global.account.AccountRequest;
import com.dalmevia.kds.platform.CpsSdk;
import com.dalmevia.kds.platform.pay.db.OperateDatabase;
import com.dalmevia.kds.platform.wxpay.WXPayEntryActivity;
import com.dalmevia.kds.unity.CpsUnityBridge;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.openapi.WXPayAnswer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.CpsPayRoutes;
import standin.server.CpsRoutes;

/**
 * Each test starts from a fresh logged-in player and drives CpsUnityBridge as Unity would. It
 * reads results from three places: the messages UnityPlayer recorded, the server's order map in
 * start.payments, and the SDK's local order table through OperateDatabase. RealSleep is registered
 * so that a SystemClock.sleep inside the SDK really blocks its thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CpsPayTest.RealSleep.class)
public class CpsPayTest {
    /** SystemClock.sleep waits as on a device, so the game gets the seconds the SDK leaves it. */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class RealSleep extends ShadowPausedSystemClock {
        /**
         * Replaces the paused-clock sleep, which only moves Robolectric's clock forward, with a
         * real Thread.sleep, so work the SDK schedules after a sleep happens in wall-clock time.
         */
        @Implementation
        protected static void sleep(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                // Sets the interrupt flag again, because sleep declares no checked exception and
                // the caller can only see the interruption this way.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * The pay request Unity sends for each test. The history test reads back its payload chest-7
     * and its amount as 6.0, and the dialog test expects ¥6.00 and this description.
     */
    private static final String PRODUCT = "{\"productId\":\"gem60\",\"title\":\"60 gems\",\"description\":\"A pouch of 60 gems\","
            + "\"currency\":\"CNY\",\"price\":\"600\",\"amount\":\"6\",\"payload\":\"chest-7\"}";
    /**
     * Wall-clock time of the last pay() call. It is static, so the 3-second spacing in openPay
     * also holds between tests and for CpsReissueTest, which runs in the same JVM.
     */
    private static long lastPay;
    private CpsStart start;

    @Before
    public void logIn() throws Exception {
        start = loggedIn();
    }

    /** The start example up to a logged-in player p1 who entered the game; gem60 costs 6 yuan. */
    static CpsStart loggedIn() throws Exception {
        // Static SDK state must be reset before CpsStart.initialized builds the new start.
        newProcess();
        CpsStart start = CpsStart.initialized();
        start.payments.prices.put("gem60", 600L);
        CpsUnityBridge.getInstance().login(1); // a new guest: the server asks for the ID card
        // Gives the first login 1000 ms of host time, so its server round trip has created the
        // account before the accounts are read.
        start.host.run(1000);
        // Sets the ID number on every account the first login created, so the second login is not
        // asked for it again.
        for (CpsRoutes.Account account : start.accounts.accounts.values()) {
            account.idNumber = "110101199001011234";
        }
        CpsUnityBridge.getInstance().login(1);
        start.host.run(1000);
        CpsUnityBridge.getInstance().enterGame("{\"playerId\":\"p1\",\"serverId\":\"s1\"}");
        // Drops the login and enter-game messages, so the unity(...) lookups in a test see only
        // what that test caused.
        UnityPlayer.clearSentMessages();
        return start;
    }

    /**
     * The SDK's once-per-process state, as a new process of the game has it (tests share one JVM);
     * CpsStart.initialized() clears the rest.
     */
    static void newProcess() throws Exception {
        // Both values are set through reflection: the payments-initialized flag on the CpsSdk
        // singleton and the static current user. Without this, a later test would start with the
        // previous test's payments ready and its user still logged in.
        Field paymentsStarted = CpsSdk.class.getDeclaredField("wxAndAliPaymentsHasInitialized");
        paymentsStarted.setAccessible(true);
        paymentsStarted.set(CpsSdk.getInstance(), false);
        Field user = AccountRequest.class.getDeclaredField("currentUserInfo");
        user.setAccessible(true);
        user.set(null, null);
    }

    @After
    public void stop() {
        // The paid answers are static, so they are set back to unpaid here; otherwise a paid test
        // would make the next unpaid test pay.
        WXPayAnswer.paid(false);
        PayTaskAnswer.paid(false);
        start.stop();
    }

    @Test
    public void payOpensTheDialogWithPriceAndDescription() throws Exception {
        Dialog dialog = openPay(start);
        assertEquals("¥6.00", text(dialog, "other_pay_price_text"));
        assertEquals("A pouch of 60 gems", text(dialog, "other_pay_desc_text"));
        // Closing the dialog must leave the server without any order.
        start.host.runLine(null, "tap btn_close");
        assertFalse(dialog.isShowing());
        assertTrue(start.payments.orders.isEmpty());
    }

    @Test
    public void wechatPayUnpaidReachesUnityAsACancel() throws Exception {
        openPay(start).findViewById(id("btn_pay_wechat")).performClick();
        // Waits without running the host, so the started WeChat entry activity also waits.
        // Meanwhile the order appears as currentFFOrder and on the server, and it can be checked
        // in the local table before any answer comes back.
        await(start, false, () -> WXPayEntryActivity.currentFFOrder != null && start.payments.orders.containsKey(WXPayEntryActivity.currentFFOrder.getOrderId()));
        String orderId = WXPayEntryActivity.currentFFOrder.getOrderId();
        assertTrue(stored(orderId) != null);
        // Only now is the host run, until Unity gets a PaymentCallback for this order. The test
        // expects code 52002, the local row removed, and the server order still "created".
        await(start, true, () -> !payments(orderId).isEmpty());
        assertEquals(52002, payments(orderId).get(0).getJSONObject("result").getInt("code"));
        assertEquals(null, stored(orderId));
        assertEquals("created", start.payments.orders.get(orderId).status);
    }

    @Test
    public void wechatPayPaidIsVerifiedConsumedAndDeleted() throws Exception {
        // Makes the WeChat answer report paid; stop() sets it back.
        WXPayAnswer.paid(true);
        CpsPayRoutes.Order order = payPaid("btn_pay_wechat");
        FFOrder row = stored(order.orderId);
        // The stored row's receipt keeps the nonceStr the server issued, and the server's sign is
        // saved under the key paySign.
        assertEquals(order.payParam.get("nonceStr").getAsString(), row.getReceipt().getString("nonceStr"));
        assertEquals(order.payParam.get("sign").getAsString(), row.getReceipt().getString("paySign"));
        deliver(order);
    }

    @Test
    public void alipayUnpaidReachesUnityAsACancel() throws Exception {
        openPay(start);
        // Taps through a script line instead of a click; await then runs the host. With one order
        // on the server, lastOrder is that order.
        start.host.runLine(null, "tap btn_pay_alipay");
        await(start, true, () -> start.payments.orders.size() == 1 && !payments(lastOrder().orderId).isEmpty());
        String orderId = lastOrder().orderId;
        assertEquals(52002, payments(orderId).get(0).getJSONObject("result").getInt("code"));
        assertEquals(null, stored(orderId));
        assertEquals("created", lastOrder().status);
    }

    @Test
    public void alipayPaidIsVerifiedConsumedAndDeleted() throws Exception {
        PayTaskAnswer.paid(true);
        deliver(payPaid("btn_pay_alipay"));
    }

    @Test
    public void payWithoutAPlayerOrBeforeLoginIsRefusedBeforeAnyOrder() throws Exception {
        // The game info here carries roleId and no playerId, and pay must then be refused for both
        // buttons before any order exists.
        CpsUnityBridge.getInstance().enterGame("{\"roleId\":\"r1\",\"serverId\":\"s1\"}");
        payWithBothAndExpect21001();

        // Stops the current start before a fresh one is built. newProcess clears the logged-in
        // user, and closing the login dialog leaves no one logged in.
        start.stop(); // a new process whose player closes the login dialog
        newProcess();
        start = CpsStart.initialized();
        start.call("login 2");
        start.host.run(1000);
        start.call("tap btn_close");
        payWithBothAndExpect21001();
    }

    private void payWithBothAndExpect21001() throws Exception {
        UnityPlayer.clearSentMessages();
        for (String button : new String[]{"btn_pay_wechat", "btn_pay_alipay"}) {
            // Each openPay waits out the 3-second spacing, so this loop takes more than 3 s.
            openPay(start);
            start.host.runLine(null, "tap " + button);
        }
        // Expects exactly two callbacks, one for each button, each with code 21001, and still no
        // order on the server.
        await(start, true, () -> unity("PaymentCallback").size() == 2);
        for (JSONObject callback : unity("PaymentCallback")) {
            assertEquals(21001, callback.getJSONObject("result").getInt("code"));
        }
        assertTrue(start.payments.orders.isEmpty());
    }

    @Test
    public void historyOrdersListThePaidUndeliveredOrdersForThePlayer() throws Exception {
        PayTaskAnswer.paid(true);
        CpsPayRoutes.Order order = payPaid("btn_pay_alipay");
        // The paid order is still undelivered, so the history lists exactly this order with its
        // payload and amount. After entering with roleId only, the second query is answered with
        // 21001 and carries no orders key.
        CpsUnityBridge.getInstance().queryHistoryOrders();
        await(start, true, () -> unity("HistoryOrdersCallback").size() == 1);
        JSONObject history = unity("HistoryOrdersCallback").get(0);
        assertEquals(0, history.getInt("code"));
        assertEquals(1, history.getJSONArray("orders").length());
        JSONObject listed = history.getJSONArray("orders").getJSONObject(0);
        assertEquals(order.orderId, listed.getString("orderId"));
        assertEquals("chest-7", listed.getString("payload"));
        assertEquals(6.0, listed.getDouble("amount"), 0.001);

        CpsUnityBridge.getInstance().enterGame("{\"roleId\":\"r1\",\"serverId\":\"s1\"}");
        CpsUnityBridge.getInstance().queryHistoryOrders();
        await(start, true, () -> unity("HistoryOrdersCallback").size() == 2);
        assertEquals(21001, unity("HistoryOrdersCallback").get(1).getInt("code"));
        assertFalse(unity("HistoryOrdersCallback").get(1).has("orders"));
    }

    @Test
    public void localizedProductsAnswersUnityWithTheProductsAsked() throws Exception {
        // The answer is read at once, without running the host. The second product listed is
        // gem300, although only gem60 has a price on the server.
        CpsUnityBridge.getInstance().localizedProducts("[\"gem60\",\"gem300\"]");
        JSONObject answer = unity("ProductsCallback").get(0);
        assertEquals(0, answer.getInt("code"));
        assertEquals("gem300", answer.getJSONArray("products").getJSONObject(1).getString("productId"));
    }

    /** Paid: the provider tells the server, the SDK verifies and tells Unity, the order stays until delivered. */
    private CpsPayRoutes.Order payPaid(String button) throws Exception {
        openPay(start);
        start.host.runLine(null, "tap " + button);
        // paid() must return true for the order the tap created. The SDK then verifies it and
        // tells Unity code 0, and the local row must stay until delivery.
        await(start, true, () -> start.payments.orders.size() == 1);
        CpsPayRoutes.Order order = lastOrder();
        assertTrue(start.payments.paid(order.orderId));
        await(start, true, () -> !payments(order.orderId).isEmpty());
        assertEquals(0, payments(order.orderId).get(0).getJSONObject("result").getInt("code"));
        assertTrue(stored(order.orderId) != null);
        return order;
    }

    /** The game delivers and tells the server; the SDK sees the order consumed, deletes it and reports it once. */
    private void deliver(CpsPayRoutes.Order order) throws Exception {
        // The consume request carries the order's userId and orderId and goes straight to the
        // payments route, which must answer code 0.
        JsonObject consume = new JsonObject();
        consume.addProperty("userId", order.get("userId"));
        consume.addProperty("orderId", order.orderId);
        assertEquals(0, start.payments.consume(consume).get("code").getAsInt());
        // Waits until the local row is gone and a consume report exists. It then runs the host
        // another 500 ms to show the report is sent once and the PaymentCallback is not repeated.
        await(start, true, () -> stored(order.orderId) == null && consumeReports(order.orderId) > 0);
        start.host.run(500);
        assertEquals(1, consumeReports(order.orderId));
        assertEquals(1, payments(order.orderId).size());
    }

    static Dialog openPay(CpsStart start) throws Exception {
        // Sleeps whatever remains of 3100 ms since the last pay. With lastPay 10000 and now 11000
        // it sleeps 2100 ms; on the first call lastPay is 0, so max gives 0 and there is no wait.
        Thread.sleep(Math.max(0, lastPay + 3100 - System.currentTimeMillis())); // one pay() per 3 s
        lastPay = System.currentTimeMillis();
        CpsUnityBridge.getInstance().pay(PRODUCT);
        start.host.run(100);
        // Returns Robolectric's latest dialog, which is the pay dialog only if pay() showed one
        // within the 100 ms of host time.
        return ShadowDialog.getLatestDialog();
    }

    private CpsPayRoutes.Order lastOrder() {
        // Holds the map's lock while copying the values, then takes the last one in the map's
        // iteration order.
        synchronized (start.payments.orders) {
            return new ArrayList<>(start.payments.orders.values()).get(start.payments.orders.size() - 1);
        }
    }

    static FFOrder stored(String orderId) {
        // Returns null when the valid orders lack this id; the tests read null as the row having
        // been deleted.
        for (FFOrder order : OperateDatabase.getInstance().queryValidOrders()) {
            if (order.getOrderId().equals(orderId)) {
                return order;
            }
        }
        return null;
    }

    static List<JSONObject> payments(String orderId) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject callback : unity("PaymentCallback")) {
            // Keeps only callbacks whose result has an order object with this orderId; other
            // callbacks are skipped.
            JSONObject order = callback.optJSONObject("result").optJSONObject("order");
            if (order != null && orderId.equals(order.optString("orderId"))) {
                found.add(callback);
            }
        }
        return found;
    }

    private static int consumeReports(String orderId) {
        int count = 0;
        for (JSONObject report : unity("BireportCallback")) {
            // Counts reports whose cps_state is consume and whose cps_orderid is this order.
            if ("consume".equals(report.optString("cps_state")) && orderId.equals(report.optString("cps_orderid"))) {
                count++;
            }
        }
        return count;
    }

    private static List<JSONObject> unity(String method) {
        List<JSONObject> found = new ArrayList<>();
        for (String[] message : UnityPlayer.sentMessages()) {
            try {
                // Each recorded message holds the method name at index 1 and the JSON body at
                // index 2. A body that fails to parse becomes an AssertionError, so callers need
                // not declare JSONException.
                if (message[1].equals(method)) {
                    found.add(new JSONObject(message[2]));
                }
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }
        return found;
    }

    /** Waits up to 15 s, running the host meanwhile or not (then started activities wait too). */
    static void await(CpsStart start, boolean runHost, BooleanSupplier done) throws Exception {
        // Polls every 50 ms until the condition holds or 15 s pass. The final assertTrue checks
        // the condition once more, so a timeout fails the test.
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            if (runHost) {
                start.host.run(50);
            } else {
                Thread.sleep(50);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    static int id(String name) {
        // Looks the view id up by name in the app's package; getIdentifier gives 0 for an unknown
        // name.
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    private static String text(Dialog dialog, String idName) {
        return ((TextView) dialog.findViewById(id(idName))).getText().toString();
    }
}
