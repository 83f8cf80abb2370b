/*
 * Recovers purchases that were paid for but never delivered. startWork runs once: it takes the
 * order IDs stored locally, then on a background thread asks the server for verified but
 * unconsumed orders. Each server order not found locally becomes an FFOrder and is reported
 * through BI and the payment listener. After that, a single-thread scheduler re-checks the locally
 * stored valid orders for the current player every 60 seconds, through the Alipay or WeChat
 * bridge. Flags make the start and the schedule each happen once (a start before login does not
 * count), and the two handlers share the instance lock.
 */
package com.dalmevia.kds.platform;

import android.os.SystemClock;
import android.text.TextUtils;

import com.dalmevia.kds.core.BiReportUtil;
import com.dalmevia.kds.core.bridges.AliPayPluginBridge;
import com.dalmevia.kds.core.bridges.WXPayPluginBridge;
import com.dalmevia.kds.core.payment.FFOrder;
import com.dalmevia.kds.core.payment.GlobalPayListener;
import com.dalmevia.kds.core.utils.LogUtil;
import com.dalmevia.kds.core.utils.ThreadPoolManager;
import com.dalmevia.kds.global.account.CpsAccount;
import com.dalmevia.kds.platform.pay.db.OperateDatabase;
import com.dalmevia.kds.platform.pay.network.PaymentRequests;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 在SDK初始化时，以及之后的每间隔60s重试补单
 * <br/>
 * 规避因网络原因异常终止支付流程之后，查询并补上所有缺失的订单
 */
public class CpsReissueOrders {
    private static final String TAG = "CpsReissueOrders";

    /**
     * Created in the constructor; if creation throws it stays null, and periodic polling is then
     * skipped altogether.
     */
    private volatile ScheduledExecutorService singleThreadScheduler; //ScheduledExecutorService只有一个线程

    /**
     * Guards startWork: once it is true, later calls return at once, including their listener
     * argument, even if the first run failed; a run without a logged-in user clears it again.
     */
    private volatile boolean hasAlreadyStarted = false;

    private volatile boolean hasAlreadyScheduled = false;


    public static CpsReissueOrders getInstance() {
        return CpsReissueOrdersHolder.__INSTANCE;
    }

    private CpsReissueOrders() {
        try {
            singleThreadScheduler = Executors.newSingleThreadScheduledExecutor();
        } catch (Throwable e) {
            singleThreadScheduler = null;
        }
    }

    /**
     * Stored by startWork and read by notifyTheMissedOrder on the worker thread; volatile makes
     * the write visible there.
     */
    private volatile GlobalPayListener currentPaymentListener;

    /**
     * 初始化的时候调用此方法，补单（之前支付成功但由于网络原因未置至失败的订单）
     */
    public void startWork(GlobalPayListener currentPaymentListener) {
        LogUtil.d(TAG, "startWork() called");
        if (hasAlreadyStarted) return;
        hasAlreadyStarted = true;

        this.currentPaymentListener = currentPaymentListener;

        try {

            // Taken on the calling thread before the server query, so server orders already in the
            // local database are not reported again. If the query returns null or nothing, the set
            // stays empty and every server order counts as missed.
            final Set<String> dbRecordsOrderIds = new HashSet<String>();
            List<FFOrder> validOrders = OperateDatabase.getInstance().queryValidOrders();
            if (validOrders != null && !validOrders.isEmpty()) {
                for (FFOrder item : validOrders) {
                    dbRecordsOrderIds.add(item.getOrderId());
                }
            }

            ThreadPoolManager.EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        //去游戏后台查询已验单但未消耗的订单
                        String userId = CpsAccount.getInstance().getCurrentUserInfo().getUserId();
                        // Before login there is no user to ask for; the next call starts again.
                        if (TextUtils.isEmpty(userId)) hasAlreadyStarted = false;
                        String playerId = CpsSdk.getPlayer().getPlayerId();
                        String allOrdersJSONString = PaymentRequests.queryAllVerifiedButNotConsumedOrders(userId, playerId);
                        if (allOrdersJSONString != null && !TextUtils.isEmpty(allOrdersJSONString)) {
                            JSONObject jsonObject = new JSONObject(allOrdersJSONString);
                            int mCode = jsonObject.optInt("code", -1);
                            JSONArray ordersArray = jsonObject.optJSONArray("data");
                            // Orders are processed only when code is 0 and data is a non-empty
                            // array; any other reply skips straight to scheduling.
                            if (mCode == 0 && ordersArray != null && ordersArray.length() > 0) {
                                int len = ordersArray.length();
                                for (int i = 0; i < len; i++) {
                                    JSONObject orderObject = ordersArray.optJSONObject(i);
                                    if (orderObject == null) continue;
                                    String orderId = orderObject.optString("orderId");
                                    if (TextUtils.isEmpty(orderId)) continue;
                                    if (dbRecordsOrderIds.contains(orderId)) continue;
                                    FFOrder order = toOrder(orderObject, userId, playerId);

                                    //睡眠10s
                                    SystemClock.sleep(10000L);


                                    // Each missed order waits 10 s before it is reported, so n
                                    // orders take about n×10 s. The sleep runs outside
                                    // notifyTheMissedOrder and holds no lock.
                                    notifyTheMissedOrder(order);
                                }
                            }
                        }
                    } catch (Throwable e) {
                        // do nothing
                    }
                    // Called after the try, so polling starts even when the server query throws or
                    // returns nothing.
                    schedulePeriodTask();
                }
            });
        } catch (Throwable e) {
            // do nothing
        }
    }

    /**
     * One order of the server's list of verified but unconsumed orders, for the given user and
     * player; CpsSdk.queryHistoryOrders reads the same list.
     */
    static FFOrder toOrder(JSONObject orderObject, String userId, String playerId) {
        FFOrder order = new FFOrder();
        order.setGameId(orderObject.optString("appId"));
        order.setUserId(userId);
        order.setPlayerId(playerId);
        order.setOrderId(orderObject.optString("orderId"));
        order.setChannel(orderObject.optString("channel"));
        order.setPackage_channel(orderObject.optString("packageChannel"));
        order.setProductId(orderObject.optString("productId"));
        order.setProductName(orderObject.optString("productName"));
        order.setPayload(orderObject.optString("developerPayload"));
        try {
            // If paidAmount is absent or not a number, parseFloat
            // throws and the currency is left unset too, because both
            // setters share this try.
            order.setAmount(Float.parseFloat(orderObject.optString("paidAmount")));
            order.setCurrency(orderObject.optString("paidCurrency"));
        } catch (Throwable e) {

        }
        // maybe null
        if (orderObject.has("serverId")) {
            order.setServerId(orderObject.optString("serverId"));
        } else {
            order.setServerId("");
        }

        order.setTransactionId(orderObject.optString("transactionId"));
        return order;
    }

    /**
     * Synchronized with handleUnverifiedValidOrders on this instance, so a repair notification
     * never overlaps a polling pass. All errors, including a null BI listener, are swallowed.
     */
    private synchronized void notifyTheMissedOrder(FFOrder order) {
        try {

            BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment("sdk_server_repair",
                    String.valueOf(order.getChannel()), "sdk_server_repair","0", "repair", String.valueOf(order.getUserId()), "",
                    String.valueOf(order.getProductId()), String.valueOf(order.getAmount()),"",String.valueOf(order.getOrderId()),"","","1","2.11.5");

            LogUtil.w("CpsReissueOrders", "notifyTheMissedOrder(...) called with " + order);


            // Read once into a local, so a concurrent change cannot make it null between the check
            // and the call.
            GlobalPayListener listener = this.currentPaymentListener;
            if (listener != null) {
                listener.onRepairOrder(0, "success", order);
            }
        } catch (Throwable e) {
            // do nothing
        }
    }


    /**
     * 定时轮询服务端以便补发失效的道具
     */
    private void schedulePeriodTask() {
        LogUtil.d(TAG, "schedulePeriodTask() called");
        if (hasAlreadyScheduled) return;
        hasAlreadyScheduled = true;
        if (singleThreadScheduler == null) {
            return;
        }
        // The first run comes 3 s after scheduling, and each later run starts 60 s after the
        // previous one finishes, so a slow pass pushes the next one back. The inner catch keeps an
        // exception from stopping the repeating task.
        singleThreadScheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    handleUnverifiedValidOrders();
                } catch (Throwable e) {
                    LogUtil.e(TAG, "unexpected error: " + e);
                }
            }
        }, 3L, 60L, TimeUnit.SECONDS);
    }

    /**
     * Walks the locally stored valid orders. An order is skipped while its receipt was updated
     * less than 60 s ago or when it belongs to another player; otherwise it goes to the bridge for
     * its channel after a 3 s pause.
     */
    private synchronized void handleUnverifiedValidOrders() {
        LogUtil.d(TAG, "handleUnverifiedValidOrders() called");
        List<FFOrder> validOrders = OperateDatabase.getInstance().queryValidOrders();
        if (validOrders == null) return;
        if (validOrders.isEmpty()) return;
        //仅仅处理属于当前playerId的订单
        String currentPlayerId = CpsSdk.getPlayer().getPlayerId();
        for (FFOrder order : validOrders) {
            LogUtil.d(TAG, "handle the unverified valid order: " + order.getOrderId());
            //  如果订单在距离此刻1分钟之内更新过，则暂时不执行轮询检入
            boolean waiting = false;
            try {
                JSONObject receipt = order.getReceipt();
                if (receipt != null) {
                    if (receipt.has("updateTsInSeconds")) {
                        long tsInSec = receipt.optLong("updateTsInSeconds");
                        long nowInSec = System.currentTimeMillis() / 1000;
                        long delta = nowInSec - tsInSec;
                        // An order waits only when 0 ≤ delta < 60. With updateTsInSeconds 1000 and
                        // now 1030, the delta is 30 and the order is skipped this pass. At now
                        // 1070 (delta 70), or with a timestamp in the future (negative delta), it
                        // is handled.
                        if (!(delta < 0 || delta >= 60)) {
                            waiting = true;
                        }
                    }
                }
            } catch (Throwable e) {
                // do nothing
            }
            if (waiting) {
                continue;
            }
            if (!currentPlayerId.equalsIgnoreCase(order.getPlayerId())) {
                continue;
            }
            try {
                SystemClock.sleep(3000L);
                // Any channel other than "alipay", ignoring case, goes to the WeChat bridge. A
                // null channel throws here and is swallowed, so that order is skipped.
                if (order.getChannel().equalsIgnoreCase("alipay")) {
                    AliPayPluginBridge.getInstance().handleValidOrders(order);
                } else {
                    WXPayPluginBridge.getInstance().handleValidOrders(order);
                }
            } catch (Throwable e) {
                // do nothing
            }
        }
    }


    private static final class CpsReissueOrdersHolder {
        static final CpsReissueOrders __INSTANCE = new CpsReissueOrders();
    }
}
