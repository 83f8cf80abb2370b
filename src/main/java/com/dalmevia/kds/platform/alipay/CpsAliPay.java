/*
 * Runs an Alipay purchase from start to finish as one process-wide instance. payPurchase checks
 * that a user and a player are set. doRequestOrderId then creates a server order and stores it
 * locally, and doAliPay hands the order string to PayTask on a new thread.
 * handleTheAlipayPaymentResult sends success or pending results to verifyOrder, which polls the
 * server status; a "verified" answer leads to consumeOrder and ensureTheOrderConsumed, and a
 * "consumed" answer to deleteAndReportOrderAfterConsumed, which removes the stored order and
 * reports it once. handleValidOrders re-verifies stored orders as repair orders, and every stage
 * reports a BI payment event and ends in a call on the listener that initAliPay must set first.
 */
package com.dalmevia.kds.platform.alipay;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.dalmevia.kds.core.BiReportUtil;
import com.dalmevia.kds.core.bridges.StatisticsPluginBridge;
import com.dalmevia.kds.core.payment.FFOrder;
import com.dalmevia.kds.core.payment.FFProduct;
import com.dalmevia.kds.core.payment.GlobalPayListener;
import com.dalmevia.kds.core.utils.ActivityUtil;
import com.dalmevia.kds.core.utils.LogUtil;
import com.dalmevia.kds.core.utils.OkHttpUtils;
import com.dalmevia.kds.core.utils.ThreadPoolManager;
import com.dalmevia.kds.core.utils.WarningDialogUI;
import com.dalmevia.kds.global.account.CpsAccount;
import com.dalmevia.kds.platform.CpsSdk;
import com.dalmevia.kds.platform.alipay.core.AliPayHelper;
import com.dalmevia.kds.platform.pay.db.OperateDatabase;
import com.dalmevia.kds.platform.pay.network.PaymentRequests;
import com.drataro.commonsdk.common.widget.dialog.ProcessLoadingDialog;
import com.drataro.commonsdk.common.widget.dialog.WarningDialog;
import com.drataro.commonsdk.utils.Logger;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 支付宝支付对外接口类
 */
public class CpsAliPay {
    /**
     * Log tag shared by every LogUtil and Logger call in this class.
     */
    public final static String TAG = "CpsAliPay";

    //bi for payment
    public static String BI_PAYMENT_SOURCE = "alipay";
    /**
     * Action and state labels passed to OnReportPayment: the state (first argument) marks which
     * stage the flow reached, and the action (third argument) names the step that ended or failed.
     */
    public static String BI_PASSPORT_action_user = "user";
    public static String BI_PASSPORT_action_consume = "consume";
    public static String BI_PAYMENT_state_start = "start";
    public static String BI_PAYMENT_action_createorder = "createorder";
    public static String BI_PAYMENT_state_createorder = "createorder";
    public static String BI_PAYMENT_action_billingclient = "billingclient";
    public static String BI_PAYMENT_state_billingclient = "billingclient";
    public static String BI_PAYMENT_state_finish = "finish";
    public static String BI_PAYMENT_action_verifyorder = "verifyorder";
    public static String BI_PAYMENT_state_verifyorder = "verifyorder";
    public static String BI_PAYMENT_state_consume = "consume";
    /**
     * Used as the BI source in place of "alipay" when a stored order is verified through
     * handleValidOrders rather than a live payment.
     */
    public static String BI_PAYMENT_SOURCE_REPAIR = "repair";

    // Processed orders
    private final Set<String> mProcessedOrderIds = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    // Currently verifying order
    private volatile FFOrder currentlyVerifyingOrder;
    // The Activity current payment
    public volatile Activity mActivity;
    // The payment listener
    private volatile GlobalPayListener mPaymentListener;

    /**
     * Holder idiom: the instance is built the first time getInstance runs, and the JVM's class
     * initialisation makes that creation happen once even across threads.
     */
    public static CpsAliPay getInstance() {
        return CpsAliPayHolder.INSTANCE;
    }

    /**
     * Loaded only when getInstance first touches INSTANCE, which delays construction until then.
     */
    private static final class CpsAliPayHolder {
        private static final CpsAliPay INSTANCE = new CpsAliPay();
    }

    /**
     * Private so that the holder's instance is the only one, which keeps mProcessedOrderIds and
     * currentlyVerifyingOrder shared by every caller.
     */
    private CpsAliPay() {
    }

    // 初始化支付，重新设置activity和listener
    public void initAliPay(Activity activity, GlobalPayListener paymentListener) {
        // Each call replaces the activity and listener, so a later payment reports to the most
        // recent listener. createDbHelper runs here, before payPurchase can ever insert an order.
        LogUtil.d(TAG, "initAliPay(...) called" +
                " in thread#[" + Thread.currentThread().getId()
                + " , " + Thread.currentThread().getName() + " ]");
        // 如果activity不可用，则显示对话框时使用全局最近使用的activity
        mActivity = activity;
        // Must be non-null before payPurchase or handleValidOrders run, because every outcome path
        // calls it directly.
        mPaymentListener = paymentListener;
        // 建立数据库连接
        OperateDatabase.getInstance().createDbHelper(activity);
    }

    // 发起支付，购买产品
    public void payPurchase(FFProduct product) {
        // The start event carries only the product id because the user may not be logged in yet;
        // the login check comes after it.
        LogUtil.d(TAG, "payPurchase(...) called with product:" + product);
        // bi report for pay start
        BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(
                //start、finish
                BI_PAYMENT_state_start,
                //source
                BI_PAYMENT_SOURCE,
                //action
                "",
                //code
                "",
                //msg
                "",
                //user_id
                "",
                //client_id
                "",
                //product_id
                product.getProductId(),
                //product_price
                "",
                //product_currency
                "",
                //platform_order_id
                "",
                //payment_order_id
                "",
                //payload
                "",
                //event_num
                "",
                //sdk_version
                "2.11.5"
        );

        // 判断是否已经登录账号且已进入游戏，如果没有，则停止支付流程
        if (TextUtils.isEmpty(CpsAccount.getInstance().getCurrentUserInfo().getUserId())
                || TextUtils.isEmpty(CpsSdk.getPlayer().getPlayerId())) {
            // Both the account user id and the player id must be non-empty; if either is empty the
            // flow ends here with 21001, before any order is created or the loading dialog is
            // shown.
            LogUtil.e(TAG, "account info or role info is null or empty");
            BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(
                    //start、finish
                    BI_PAYMENT_state_finish,
                    //source
                    BI_PAYMENT_SOURCE,
                    //action
                    BI_PASSPORT_action_user,
                    //code
                    String.valueOf(21001),
                    //msg
                    "not login or not enter game",
                    //user_id
                    "",
                    //client_id
                    "",
                    //product_id
                    product.getProductId(),
                    //product_price
                    "",
                    //product_currency
                    "",
                    //platform_order_id
                    "",
                    //payment_order_id
                    "",
                    //payload
                    "",
                    //event_num
                    "",
                    //sdk_version
                    "2.11.5"
            );

            // The order argument is null because no order exists at this point.
            mPaymentListener.onPayFinish(21001, "User not login or not enter game !", null);
            return;
        }
        // 请求 orderId
        doRequestOrderId(product);
    }

    // 请求 orderId
    private void doRequestOrderId(final FFProduct product) {
        // Once the dialog is shown below, every path must hide it: the failure branch hides it
        // directly, and the success path hides it in doAliPay's finally block.
        LogUtil.d(TAG, "doRequestOrderId(...) called");
        // Shown before the network request so the user sees progress while the order is created.
        showProcessLoadingDialog();
        // bi report for create sdk order start
        BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(
                //start、finish
                BI_PAYMENT_state_createorder,
                //source
                BI_PAYMENT_SOURCE,
                //action
                "",
                //code
                "",
                //msg
                "",
                //user_id
                CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                //client_id
                CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                //product_id
                product.getProductId(),
                //product_price
                product.getPrice(),
                //product_currency
                product.getCurrency(),
                //platform_order_id
                "",
                //payment_order_id
                "",
                //payload
                "",
                //event_num
                "",
                //sdk_version
                "2.11.5"
        );
        // The callback decides the flow: success needs both code 0 and a non-null order; any other
        // combination goes to the failure branch.
        AliPayHelper.createOrderRequest(product, new AliPayHelper.CreateOrderListener() {
            @Override
            public void onCreateOrder(int code, String msg, FFOrder order) {
                // A code of 0 with a null order still counts as a failure and ends with 52007.
                if (code == 0 && order != null) {
                    LogUtil.d(TAG, "create the sdk order successfully");
                    // 保存订单到数据库
                    long rowId = OperateDatabase.getInstance().insertOrder(order);
                    // A non-positive row id means the local insert failed; this is reported with
                    // 10001 but payment still goes ahead, with no local copy of the order for
                    // handleValidOrders to repair later.
                    if (rowId <= 0) {
                        // insert Order failed;
                        // 继续支付流程
                        BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(
                                //start、finish
                                BI_PAYMENT_state_finish,
                                //source
                                BI_PAYMENT_SOURCE,
                                //action
                                BI_PAYMENT_action_createorder,
                                //code
                                String.valueOf(10001),
                                //msg
                                "insert Order failed",
                                //user_id
                                CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                                //client_id
                                CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                                //product_id
                                product.getProductId(),
                                //product_price
                                product.getPrice(),
                                //product_currency
                                product.getCurrency(),
                                //platform_order_id
                                "",
                                //payment_order_id
                                "",
                                //payload
                                "",
                                //event_num
                                "",
                                //sdk_version
                                "2.11.5"
                        );
                    }
                    // bi report for billingclient start
                    BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(
                            //start、finish
                            BI_PAYMENT_state_billingclient,
                            //source
                            BI_PAYMENT_SOURCE,
                            //action
                            BI_PAYMENT_action_billingclient,
                            //code
                            "",
                            //msg
                            "",
                            //user_id
                            CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                            //client_id
                            CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                            //product_id
                            product.getProductId(),
                            //product_price
                            product.getPrice(),
                            //product_currency
                            product.getCurrency(),
                            //platform_order_id
                            order.getOrderId(),
                            //payment_order_id
                            "",
                            //payload
                            "",
                            //event_num
                            "",
                            //sdk_version
                            "2.11.5"
                    );
                    // 使用订单，发起支付
                    doAliPay(order);

                    // doAliPay returns as soon as its payment thread starts, so this runs while
                    // the Alipay screen may still be open.
                    StatisticsPluginBridge.getInstance().setOrder(order);
                } else {
                    // Creation failed, or no order came back; doAliPay is never reached on this
                    // branch.
                    LogUtil.e(TAG, "failed create the sdk order , [ " + code + " , " + msg + " ]");
                    // Hidden here because doAliPay, which normally hides the dialog, is not called
                    // on this branch.
                    hideProcessLoadingDialog();
                    BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(
                            //start、finish
                            BI_PAYMENT_state_finish,
                            //source
                            BI_PAYMENT_SOURCE,
                            //action
                            BI_PAYMENT_action_createorder,
                            //code
                            String.valueOf(code),
                            //msg
                            String.valueOf(msg),
                            //user_id
                            CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                            //client_id
                            CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                            //product_id
                            product.getProductId(),
                            //product_price
                            product.getPrice(),
                            //product_currency
                            product.getCurrency(),
                            //platform_order_id
                            "",
                            //payment_order_id
                            "",
                            //payload
                            "",
                            //event_num
                            "",
                            //sdk_version
                            "2.11.5"
                    );
                    // 防沉迷
                    if (code == 87632) {
                        // Only code 87632 gets the dialog, and the listener is called only after
                        // the user confirms it. Any other code reaches the listener as 52007, and
                        // the server code survives only in the BI report.
                        handleAntiAddictionError(code, msg);
                    } else {
                        // The listener gets a null order here, so a failed creation never hands an
                        // order back to the caller.
                        mPaymentListener.onPayFinish(52007, "create order failed", null);
                    }
                }
            }
        });
    }

    /**
     * Chooses an activity, shows a one-button warning, and defers the listener callback until the
     * user presses it.
     */
    private void handleAntiAddictionError(final int errorCode, final String msg) {
        LogUtil.e(TAG, "handleAntiAddictionError(...) called");
        Activity usingActivity;
        // Same choice as the loading-dialog helpers: mActivity while it is neither finishing nor
        // destroyed, otherwise the most recently active activity from ActivityUtil.
        if (mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
            usingActivity = mActivity;
        } else {
            // 用最近活动的activity
            usingActivity = ActivityUtil.getInstance().getAct();
        }
        // Logs only; a null usingActivity is still passed on to WarningDialogUI.show.
        if (usingActivity != null) {
            LogUtil.d(TAG, "usingActivity: " + usingActivity.getComponentName());
        }
        // The server's msg is shown when it is non-empty; a null or empty msg falls back to the
        // built-in notice.
        WarningDialogUI.show(usingActivity, "支付温馨提示:",
                (msg == null || TextUtils.isEmpty(msg)) ? "亲爱的未成年玩家,按照国家法规规定,支付已受限制" : msg,
                "知道了", new WarningDialog.ConfirmListener() {
                    @Override
                    public void onConfirmed() {
                        // The listener receives the original errorCode (87632 from the caller),
                        // not 52007, together with a fixed message.
                        mPaymentListener.onPayFinish(errorCode, "未成年人支付受限", null);
                    }
                });
    }

    // 发起支付宝支付，需要后端返回订单信息
    private void doAliPay(final FFOrder order) {
        // Hands the order string to Alipay; the result comes back on the payment thread through
        // handleTheAlipayPaymentResult.
        LogUtil.d(TAG, "doAliPay(...) called");
        try {
            // PayTask.payV2 blocks until the Alipay flow ends and must not run on the main thread,
            // so it runs on its own new thread.
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    // 利用PayTask类发起支付，需要订单字符串
                    String oderInfo = "";
                    try {
                        // The stored order info is a JSON object; only its "body" field is used as
                        // the order string.
                        String jsonStr = order.getOrderInfo();
                        LogUtil.d(TAG, "orderInfo:" + jsonStr);
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        // optString returns an empty string when "body" is missing, so a missing
                        // field and a parse failure lead to the same empty input.
                        oderInfo = jsonObject.optString("body");
                    } catch (Throwable throwable) {
                    }
                    // Uses mActivity as it is, without the fallback to the most recent activity
                    // that the dialog helpers apply.
                    PayTask alipay = new PayTask(mActivity);
                    // 得到支付结果
                    Map<String, String> result = alipay.payV2(oderInfo, true);
                    // Runs on the same payment thread; verification is then handed to the thread
                    // pool.
                    handleTheAlipayPaymentResult(order, result);
                }
            };
            // A new thread per payment; thread creation is the only step inside this try.
            new Thread(payRunnable).start();
        } catch (Throwable e) {
            LogUtil.e(TAG, "doAliPay(...) called with error:" + e);
        } finally {
            // Runs right after the thread starts, so the loading dialog closes once Alipay is
            // launched, not when the payment ends.
            hideProcessLoadingDialog();
        }
    }

    /**
     * Routes the raw Alipay result by its resultStatus and chooses between server verification,
     * cancellation or failure.
     */
    private void handleTheAlipayPaymentResult(final FFOrder order, Map<String, String> alipayResult) {
        // A null map ends here with no BI report and no listener call.
        if (alipayResult == null) {
            return;
        }
        LogUtil.d(TAG, "handle the AliPay result" +
                " in thread#[" + Thread.currentThread().getId()
                + " , " + Thread.currentThread().getName() + " ]");
        Logger.d(TAG, "alipayResult: " + alipayResult);
        // PayResult splits the map into resultStatus, result and memo; memo is what the listener
        // receives on cancellation or failure.
        PayResult payResult = new PayResult(alipayResult);
        Logger.d(TAG, "payResult: " + payResult);
        // 支付宝支付结果，外部结果
        String resultStatus = payResult.getResultStatus();
        // 判断resultStatus 为9000则代表支付成功
        String resultInfo = payResult.getResult();// 同步返回需要验证的信息
        String memo = payResult.getMemo();//支付错误信息
        Logger.d(TAG, "resultInfo: " + resultInfo);
        // Three routes: "9000" or "8000" go to server verification, "6001" ends as 52002 and
        // deletes the stored order, and any other status ends as 52005 with a null order while the
        // stored order is kept.
        if (TextUtils.equals(resultStatus, "9000") || TextUtils.equals(resultStatus, "8000")) {
            // 表示支付成功或者支付结果未确定
            Logger.d(TAG, "updateCount: " + OperateDatabase.getInstance().updateOrder(order));
            // 向服务端验证订单
            ThreadPoolManager.EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    // Marks this order as in progress so handleValidOrders skips it; it is cleared
                    // only after verifyOrder returns, which includes all its retries and the
                    // consume polling, since they run on this thread.
                    currentlyVerifyingOrder = order;
                    // 验证订单，最多重试3次
                    verifyOrder(order, false, 3);
                    currentlyVerifyingOrder = null;
                }
            });
        } else if (TextUtils.equals(resultStatus, "6001")) {
            // 支付取消
            // bi report for payment
            BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(
                    //start、finish
                    BI_PAYMENT_state_finish,
                    //source
                    BI_PAYMENT_SOURCE,
                    //action
                    BI_PAYMENT_action_billingclient,
                    //code
                    "52002",
                    //msg
                    resultStatus + ": " + memo,
                    //user_id
                    CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                    //client_id
                    CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                    //product_id
                    "",
                    //product_price
                    "",
                    //product_currency
                    "",
                    //platform_order_id
                    order.getOrderId(),
                    //payment_order_id
                    "",
                    //payload
                    "",
                    //event_num
                    "",
                    //sdk_version
                    "2.11.5"
            );
            // The listener gets 52002, memo and the order. The stored order is then deleted, so a
            // cancelled payment is never picked up for repair.
            mPaymentListener.onPayFinish(52002, memo, order);
            // 从数据库删除订单
            OperateDatabase.getInstance().deleteOrder(order.getOrderId());
        } else {
            // 其它错误
            // bi report for payment
            BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(
                    //start、finish
                    BI_PAYMENT_state_finish,
                    //source
                    BI_PAYMENT_SOURCE,
                    //action
                    BI_PAYMENT_action_billingclient,
                    //code
                    "52005",
                    //msg
                    resultStatus + ": " + memo,
                    //user_id
                    CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                    //client_id
                    CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                    //product_id
                    "",
                    //product_price
                    "",
                    //product_currency
                    "",
                    //platform_order_id
                    order.getOrderId(),
                    //payment_order_id
                    "",
                    //payload
                    "",
                    //event_num
                    "",
                    //sdk_version
                    "2.11.5"
            );
            // 支付失败
            mPaymentListener.onPayFinish(52005, memo, null);
        }
    }

    // 验证订单
    private synchronized void verifyOrder(final FFOrder order, boolean isRepairOrder, int verifyCountAtCurrentThread) {
        // Synchronized, so only one verification runs at a time on this instance. The lock is held
        // through every recursive retry, every sleep and the consume polling, and a concurrent
        // handleValidOrders call waits until the whole chain ends.
        LogUtil.d(TAG, "verifyOrder(...) called" +
                " , isRepair:" + isRepairOrder
                + " , retry:" + verifyCountAtCurrentThread);
        // bi report for server verify start
        BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(
                //start、finish
                BI_PAYMENT_state_verifyorder,
                //source
                isRepairOrder ? BI_PAYMENT_SOURCE_REPAIR : BI_PAYMENT_SOURCE,
                //action
                BI_PAYMENT_action_verifyorder,
                //code
                "",
                //msg
                "",
                //user_id
                CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                //client_id
                CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                //product_id
                order.getProductId(),
                //product_price
                "",
                //product_currency
                order.getCurrency(),
                //platform_order_id
                order.getOrderId(),
                //payment_order_id
                order.getTransactionId(),
                //payload
                "",
                //event_num
                "",
                //sdk_version
                "2.11.5"
        );
        // 向服务端查询订单状态
        String verifyResult = PaymentRequests.queryTheOrderStatus(order.getUserId(), order.getOrderId());
        // An empty response means the status query gave nothing usable; live and repair orders
        // then take different paths.
        if (TextUtils.isEmpty(verifyResult)) {
            // 无效值
            if (!isRepairOrder) {
                // 失败
                // 重试次数
                if (verifyCountAtCurrentThread > 0) {
                    // The remaining retry count drops by one per recursive call, and retries stop
                    // once a call arrives with 0.
                    int nextRetry = verifyCountAtCurrentThread - 1;
                    // 过3秒给服务端验证
                    try {
                        // A fixed 3-second pause between queries; with 3 retries the worst case
                        // adds 9 seconds.
                        SystemClock.sleep(3000);
                        LogUtil.d(TAG, "verifyOrder(...) called again#" + nextRetry);
                        // Recurses on the same thread while still holding the lock, so the final
                        // outcome is reported from the deepest call.
                        verifyOrder(order, false, nextRetry);
                    } catch (Throwable e) {
                    }
                } else {
                    // bi report for payment
                    BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(
                            //start、finish
                            BI_PAYMENT_state_finish,
                            //source
                            BI_PAYMENT_SOURCE,
                            //action
                            BI_PAYMENT_action_verifyorder,
                            //code
                            String.valueOf(10000),
                            //msg
                            "Verify order failed",
                            //user_id
                            CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                            //client_id
                            CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                            //product_id
                            order.getProductId(),
                            //product_price
                            "",
                            //product_currency
                            order.getCurrency(),
                            //platform_order_id
                            order.getOrderId(),
                            //payment_order_id
                            order.getTransactionId(),
                            //payload
                            "",
                            //event_num
                            "",
                            //sdk_version
                            "2.11.5"
                    );
                    // All retries are used up: the listener gets 10000 with a null order. The
                    // stored order is not deleted here, so handleValidOrders can still verify it
                    // later.
                    mPaymentListener.onPayFinish(10000, "Verify order failed", null);
                }
            }
            // Repair orders end here silently on an empty response, with no BI finish report and
            // no listener call.
            return;
        }
        try {
            // A response that is not valid JSON goes to the catch block below and ends as 10000.
            JSONObject jsonObject = new JSONObject(verifyResult);
            // optInt yields 0 when "code" is absent, and the next check treats that the same as an
            // explicit 0.
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("msg", "");
            if (code == 0) {
                String data = jsonObject.optString("data", "");
                // With code 0, "verified" (paid but not yet consumed) goes to consumeOrder, and
                // "consumed" goes straight to deletion and reporting. Any other data value,
                // including a missing one, is treated as not yet settled.
                if (data.equalsIgnoreCase("verified")) {
                    // 已经支付成功，表示支付和付款成功，未消耗
                    consumeOrder(order, isRepairOrder, msg);
                } else if (data.equalsIgnoreCase("consumed")) {
                    // 表示支付和付款成功，已消耗
                    deleteAndReportOrderAfterConsumed(order, isRepairOrder,
                            code, msg);
                } else {
                    // Repair orders get exactly one query and no retries, so an unsettled status
                    // leaves them stored for a later attempt.
                    if (isRepairOrder) {
                        return;
                    }
                    // Live orders retry an unsettled status with the same 3-second pause and
                    // countdown as an empty response.
                    if (verifyCountAtCurrentThread > 0) {
                        int nextRetry = verifyCountAtCurrentThread - 1;
                        // 过3秒给服务端验证
                        try {
                            SystemClock.sleep(3000);
                            LogUtil.d(TAG, "verifyOrder(...) called again#" + nextRetry);
                            verifyOrder(order, false, nextRetry);
                        } catch (Throwable e) {
                        }
                    } else {
                        // bi report for payment
                        BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(
                                //start、finish
                                BI_PAYMENT_state_finish,
                                //source
                                BI_PAYMENT_SOURCE,
                                //action
                                BI_PAYMENT_action_verifyorder,
                                //code
                                String.valueOf(10000),
                                //msg
                                "Verify order failed",
                                //user_id
                                CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                                //client_id
                                CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                                //product_id
                                order.getProductId(),
                                //product_price
                                "",
                                //product_currency
                                order.getCurrency(),
                                //platform_order_id
                                order.getOrderId(),
                                //payment_order_id
                                order.getTransactionId(),
                                //payload
                                "",
                                //event_num
                                "",
                                //sdk_version
                                "2.11.5"
                        );
                        // Reached when a live order is still unsettled after its last retry; it
                        // ends as 10000 with a null order.
                        mPaymentListener.onPayFinish(10000, "Verify order failed", null);
                    }
                }
            } else {
                // 失败
                // bi report for payment
                BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(
                        //start、finish
                        BI_PAYMENT_state_finish,
                        //source
                        BI_PAYMENT_SOURCE,
                        //action
                        BI_PAYMENT_action_verifyorder,
                        //code
                        String.valueOf(code),
                        //msg
                        msg,
                        //user_id
                        CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                        //client_id
                        CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                        //product_id
                        order.getProductId(),
                        //product_price
                        "",
                        //product_currency
                        order.getCurrency(),
                        //platform_order_id
                        order.getOrderId(),
                        //payment_order_id
                        order.getTransactionId(),
                        //payload
                        "",
                        //event_num
                        "",
                        //sdk_version
                        "2.11.5"
                );
                // A non-zero server code is final, with no retry: the listener receives the
                // server's own code and msg along with the order. This also applies to repair
                // orders.
                mPaymentListener.onPayFinish(code, msg, order);
            }
        } catch (Throwable e) {
            // Parsing failures, and any exception thrown further down this chain, end as 10000,
            // with the exception text passed to the listener and a null order.
            String errorStr = String.valueOf(e);
            LogUtil.e(TAG, "verifyOrderErrorStr: " + errorStr);
            // bi report for payment
            BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(
                    //start、finish
                    BI_PAYMENT_state_finish,
                    //source
                    BI_PAYMENT_SOURCE,
                    //action
                    BI_PAYMENT_action_verifyorder,
                    //code
                    String.valueOf(10000),
                    //msg
                    errorStr,
                    //user_id
                    CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                    //client_id
                    CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                    //product_id
                    order.getProductId(),
                    //product_price
                    "",
                    //product_currency
                    order.getCurrency(),
                    //platform_order_id
                    order.getOrderId(),
                    //payment_order_id
                    order.getTransactionId(),
                    //payload
                    "",
                    //event_num
                    "",
                    //sdk_version
                    "2.11.5"
            );
            //Verify order failed
            mPaymentListener.onPayFinish(10000, errorStr, null);
        }
    }

    // 成功领取物品
    private void consumeOrder(FFOrder order, boolean isRepairOrder, String msg) {
        // The listener is told of success before the server confirms consumption; the polling
        // afterwards only clears the local record and reports it.
        LogUtil.d(TAG, "consumeOrder(...) called , isRepair:" + isRepairOrder);
        // 通知回调订单付款成功
        if (isRepairOrder) {
            // Repair orders report through onRepairOrder rather than onPayFinish, so callers can
            // tell recovered purchases from live ones.
            mPaymentListener.onRepairOrder(0,
                    msg, order);
        } else {
            // After this callback, ensureTheOrderConsumed gets a count of 4, which allows up to
            // five status queries, each after a 3-second sleep, so up to 15 seconds still inside
            // verifyOrder's lock.
            mPaymentListener.onPayFinish(0,
                    msg, order);
        }
        // 确保订单已经消耗，发现已消耗，会调用deleteAndReportOrderAfterConsumed
        ensureTheOrderConsumed(order, isRepairOrder, 4);
    }

    // 确保订单已经消耗
    private void ensureTheOrderConsumed(final FFOrder order, boolean isRepairOrder,
                                        int ensureCountAtCurrentThread) {
        // Polls until the server reports "consumed". It sleeps before each query, including the
        // first, and counts down the same way verifyOrder does.
        LogUtil.d(TAG, "ensureTheOrderConsumed(...) called" +
                " , isRepair:" + isRepairOrder
                + " , retry:" + ensureCountAtCurrentThread);
        // 过3秒查询订单状态
        try {
            SystemClock.sleep(3000);
            // Same status query as verifyOrder, keyed by the order's user id and order id.
            String verifyResult = PaymentRequests.queryTheOrderStatus(order.getUserId(), order.getOrderId());
            // An empty reply is retried while the count is above 0, and nothing is reported to BI
            // or the listener.
            if (TextUtils.isEmpty(verifyResult)) {
                // 重试次数
                if (ensureCountAtCurrentThread > 0) {
                    // The call chain for a starting count of 4 is 4, 3, 2, 1, 0; the call at 0
                    // makes the last query.
                    ensureTheOrderConsumed(order, isRepairOrder, ensureCountAtCurrentThread - 1);
                }
                // Returning at a count of 0 leaves the order stored locally, so handleValidOrders
                // can still reach it later.
                return;
            }
            JSONObject jsonObject = new JSONObject(verifyResult);
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("msg");
            String data = jsonObject.optString("data", "");
            // Only code 0 together with "consumed" ends the polling. The API cost report uses
            // OkHttpUtils' static url, status and cost fields, as left by the latest request.
            if (code == 0 && data.equalsIgnoreCase("consumed")) {
                // bi report for api cost
                BiReportUtil.getInstance().getmBiReportDataListener().OnReportApiCost(
                        OkHttpUtils.url,
                        OkHttpUtils.http_status,
                        "" + code,
                        msg,
                        OkHttpUtils.cost,
                        "2.11.5"
                );
                // 表示支付和付款成功，已消耗
                deleteAndReportOrderAfterConsumed(order, isRepairOrder, code, msg);
            } else if (ensureCountAtCurrentThread > 0) {
                // Any other code or data is retried; once the count reaches 0 the method ends
                // silently and the order stays stored.
                ensureTheOrderConsumed(order, isRepairOrder, ensureCountAtCurrentThread - 1);
                return;
            }
        } catch (Throwable e) {
        }
    }

    // 订单已消耗，删除订单，并上报到bi
    private void deleteAndReportOrderAfterConsumed(FFOrder order,
                                                   boolean isRepairOrder,
                                                   int code, String msg) {
        // Clears a consumed order from the local database and sends its consume and finish BI
        // events at most once per order id.
        LogUtil.d(TAG, "deleteAndReportOrderAfterConsumed(...) called" +
                " , isRepair:" + isRepairOrder);
        // 收到正常的支付回调，开始清理缓存订单
        if (order == null || order.getOrderId() == null) {
            // With no order id there is nothing to delete or deduplicate, so the method stops.
            return;
        }
        final String orderId = order.getOrderId();
        if (TextUtils.isEmpty(orderId)) {
            // An empty id is rejected too, so the deduplication set never holds an empty key.
            return;
        }
        // Deleted before the duplicate check, so a repeated call still clears any stored copy even
        // though it skips the reports.
        OperateDatabase.getInstance().deleteOrder(orderId);
        try {
            // 最多处理一次，避免多次调用
            if (!mProcessedOrderIds.add(orderId)) {
                // Set.add returns false when the id is already present. The set is never cleared,
                // so each id is reported at most once for the life of the process.
                LogUtil.w(TAG, "the order is already processed , skip orderId:" + orderId);
                return;
            }
            // bi report for payment consume
            BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(
                    //start、finish
                    BI_PAYMENT_state_consume,
                    //source
                    BI_PAYMENT_SOURCE,
                    //action
                    BI_PASSPORT_action_consume,
                    //code
                    "" + code,
                    //msg
                    msg,
                    //user_id
                    CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                    //client_id
                    CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                    //product_id
                    order.getProductId(),
                    //product_price
                    "" + order.getAmount(),
                    //product_currency
                    order.getCurrency(),
                    //platform_order_id
                    order.getOrderId(),
                    //payment_order_id
                    order.getTransactionId(),
                    //payload
                    order.getPayload(),
                    //event_num
                    "1",
                    //sdk_version
                    "2.11.5"
            );
            // Both callers reach this method only with code 0, so in practice repair orders also
            // get their finish event, with the "repair" source.
            if (isRepairOrder) {
                if (code == 0) {
                    // bi report for payment
                    BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(
                            //start、finish
                            BI_PAYMENT_state_finish,
                            //source
                            BI_PAYMENT_SOURCE_REPAIR,
                            //action
                            BI_PAYMENT_action_verifyorder,
                            //code
                            String.valueOf(code),
                            //msg
                            msg,
                            //user_id
                            CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                            //client_id
                            CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                            //product_id
                            order.getProductId(),
                            //product_price
                            "" + order.getAmount(),
                            //product_currency
                            order.getCurrency(),
                            //platform_order_id
                            order.getOrderId(),
                            //payment_order_id
                            order.getTransactionId(),
                            //payload
                            order.getPayload(),
                            //event_num
                            "1",
                            //sdk_version
                            "2.11.5"
                    );
                }
            } else {
                // bi report for payment
                BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(
                        //start、finish
                        BI_PAYMENT_state_finish,
                        //source
                        BI_PAYMENT_SOURCE,
                        //action
                        BI_PAYMENT_action_verifyorder,
                        //code
                        String.valueOf(code),
                        //msg
                        msg,
                        //user_id
                        CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                        //client_id
                        CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                        //product_id
                        order.getProductId(),
                        //product_price
                        "" + order.getAmount(),
                        //product_currency
                        order.getCurrency(),
                        //platform_order_id
                        order.getOrderId(),
                        //payment_order_id
                        order.getTransactionId(),
                        //payload
                        order.getPayload(),
                        //event_num
                        "1",
                        //sdk_version
                        "2.11.5"
                );
            }

            // statistical purchase for success event
            StatisticsPluginBridge.getInstance().purchase(true, order);

            // Reached only once the consume report, the finish report and the statistics purchase
            // event have all been sent.
            LogUtil.d(TAG, "deleteAndReportOrderAfterConsumed(...) executed successfully");
        } catch (Throwable throwable) {
            // Errors from reporting are logged and not passed to the listener, which was already
            // told of success in consumeOrder.
            LogUtil.e(TAG, "deleteAndReportOrderAfterConsumed(...) executed with error:" +
                    throwable);
        } finally {
            // 清理缓存订单
            OperateDatabase.getInstance().deleteOrder(orderId);
        }
    }

    // 处理有效订单
    public void handleValidOrders(FFOrder order) {
        // Entry point for re-verifying an order from outside this class. It runs verifyOrder as a
        // repair with 0 retries, so each call makes exactly one status query.
        LogUtil.d(TAG, "handleValidOrders(...) called");
        if (order == null) {
            // A null order is ignored without any report or callback.
            return;
        }
        try {
            // 正在处理的订单，跳过
            if (currentlyVerifyingOrder != null && currentlyVerifyingOrder.equals(order)) {
                LogUtil.w(TAG, "skipping this order");
                return;
            }
            LogUtil.d(TAG, "handleValidOrders#verifyOrder: " + order);
            // Runs on the caller's thread and waits for verifyOrder's lock if another verification
            // is in progress.
            verifyOrder(order, true, 0);
        } catch (Throwable e) {
        }
    }

    //显示Loading
    private void showProcessLoadingDialog() {
        // Same activity choice as handleAntiAddictionError: mActivity while it is usable,
        // otherwise the most recently active activity.
        Activity usingActivity;
        if (mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
            usingActivity = mActivity;
        } else {
            // 用最近活动的activity
            usingActivity = ActivityUtil.getInstance().getAct();
        }
        // Posted to the UI thread because callers may run on background threads, such as the
        // create-order callback or the payment thread.
        usingActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shown on the activity chosen above, captured from the enclosing method.
                ProcessLoadingDialog.show(usingActivity, "支付中...");
            }
        });
    }

    //隐藏Loading
    private void hideProcessLoadingDialog() {
        // Chooses the activity the same way as showProcessLoadingDialog, though it is used here
        // only to reach the UI thread.
        Activity usingActivity;
        if (mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
            usingActivity = mActivity;
        } else {
            // 用最近活动的activity
            usingActivity = ActivityUtil.getInstance().getAct();
        }
        // Posted to the UI thread because this is called from the payment-thread setup and from
        // the create-order failure callback.
        usingActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // cancel takes no activity, so it closes the current loading dialog whichever
                // activity showed it.
                ProcessLoadingDialog.cancel();
            }
        });
    }
}
