/*
 * Drives a WeChat app payment from start to settlement through one process-wide instance.
 * payPurchase checks the client and the login state. doRequestOrderId asks the server for a
 * prepaid order and stores it locally, and doWeChatPay hands the signed request to the WeChat SDK.
 * onPayEntryResp receives the client's answer; on success it starts verifyOrder on a worker
 * thread, which polls the server until the order is verified or consumed, then consumeOrder,
 * ensureTheOrderConsumed and deleteAndReportOrderAfterConsumed finish it. initWechatPlay must run
 * first, because it sets the listener, the SDK handle and the database that every later step uses.
 */
package com.dalmevia.kds.platform.wxpay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.dalmevia.kds.core.BiReportUtil;
import com.dalmevia.kds.core.bridges.StatisticsPluginBridge;
import com.dalmevia.kds.core.config.CPSChannelConfig;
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
import com.dalmevia.kds.platform.pay.db.OperateDatabase;
import com.dalmevia.kds.platform.pay.network.PaymentRequests;
import com.dalmevia.kds.platform.wxpay.core.WXPayHelper;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.drataro.commonsdk.common.widget.dialog.ProcessLoadingDialog;
import com.drataro.commonsdk.common.widget.dialog.WarningDialog;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 微信调用逻辑
 */
public class CpsWechatPlay {

    public static final String TAG = "CpsWechatPlay";

    /**
     * Activity given to initWechatPlay and preferred as the host for dialogs and toasts; it is
     * replaced by ActivityUtil's current activity whenever it is finishing or destroyed.
     */
    public volatile Activity mActivity;
    /**
     * SDK handle created and registered in initWechatPlay; while it is null, payPurchase reports
     * 52001 instead of creating an order.
     */
    private volatile IWXAPI mWxApi;
    /**
     * Receives every final outcome (onPayFinish or onRepairOrder); all calls assume initWechatPlay
     * has already set it.
     */
    private volatile GlobalPayListener mPaymentListener;
    /**
     * Concurrent set of order ids already handled by deleteAndReportOrderAfterConsumed; because
     * add is atomic, the consume and finish reports go out at most once per id for the life of
     * this instance, whichever thread gets there first.
     */
    private final Set<String> mProcessedOrderIds = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /**
     * Order being verified on the worker thread after a successful client answer; it is non-null
     * only while that runnable runs, and handleValidOrders compares against it so a repair pass
     * does not verify the same order.
     */
    private volatile FFOrder currentlyVerifyingOrder;

    // 充值数据事件类型
    public static String BI_PAYMENT_state_start = "start"; //支付开始
    /**
     * Stage names passed as the first argument of OnReportPayment; a normal payment reports start,
     * createorder, billingclient, verifyorder and consume, and finish carries the outcome code for
     * both success and failure.
     */
    public static String BI_PAYMENT_state_billingclient = "billingclient";
    public static String BI_PAYMENT_state_createorder = "createorder"; //开始获取微信预订单
    public static String BI_PAYMENT_state_verifyorder = "verifyorder";
    public static String BI_PAYMENT_state_consume = "consume";
    public static String BI_PAYMENT_state_finish = "finish"; //结束，包括成功和失败

    /**
     * Action names passed as the third argument, telling which step a finish report belongs to.
     */
    public static String BI_PAYMENT_action_billingclient = "billingclient";
    public static String BI_PAYMENT_action_createorder = "createorder";
    public static String BI_PAYMENT_action_verifyorder = "verifyorder";

    /**
     * Actions for the consume report and for early payPurchase failures: device when the SDK
     * handle is missing, user when login or role data is empty.
     */
    public static String BI_PASSPORT_action_consume = "consume";
    public static String BI_PASSPORT_action_device = "device";
    public static String BI_PASSPORT_action_user = "user";

    /**
     * Must run before payPurchase; it sets up the local order database, the SDK handle and the
     * report source that the later steps read.
     */
    public void initWechatPlay(Activity activity, GlobalPayListener paymentListener) {
        LogUtil.d(TAG, "initWechatPlay(...) called in thread#[" + Thread.currentThread().getId() + " , " + Thread.currentThread().getName() + " ]");

        mActivity = activity;
        mPaymentListener = paymentListener;
        //初始化数据库
        OperateDatabase.getInstance().createDbHelper(activity);

        // The same configured app id is put into PayReq.appId in doWeChatPay, so registration and
        // every request use one id.
        String wx_appId = CPSChannelConfig.getInstance().getWx_appId();
        mWxApi = WXAPIFactory.createWXAPI(activity, wx_appId, false);
        mWxApi.registerApp(wx_appId);
        
        //设置 wechat参数
        String packageName = activity.getPackageName().toLowerCase();
        // The package name is lowercased first, so the suffix test ignores case: for example
        // com.example.game.ZWZB ends with .zwzb and selects "zhibo_wechat", and any other name
        // selects "wechat".
        if (packageName.endsWith(".zwzb") || packageName.endsWith(".zwzbii") || packageName.endsWith(".zwzbiii")) {
            BI_PAYMENT_SOURCE = "zhibo_wechat";
        } else {
            BI_PAYMENT_SOURCE = "wechat";
        }
    }

    /**
     * Reports the start stage, then stops early if no client is found; otherwise the
     * do/while(false) lets each failed check report finish, call the listener and break, and only
     * a request that passes every check reaches doRequestOrderId.
     */
    public void payPurchase(Activity activity, FFProduct product) {
        LogUtil.d(TAG, "payPurchase(...) called with product:" + product);

        BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(
                BI_PAYMENT_state_start,
                BI_PAYMENT_SOURCE,
                "",
                "",
                "",
                "",
                "",
                product.getProductId(),
                "",
                "",
                "",
                "",
                "",
                "",
                "2.10.16");

        // With no client only a toast appears; no finish report and no onPayFinish follow, so the
        // caller gets no callback in this case.
        if (!isWeChatAppInstalled(activity)) {
            Toast.makeText(mActivity, "未安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }

        do {
            // Null when initWechatPlay has not run; the failure is reported with code 52001 under
            // the device action.
            if (mWxApi == null) {
                BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(
                        BI_PAYMENT_state_finish,
                        BI_PAYMENT_SOURCE,
                        BI_PASSPORT_action_device,
                        String.valueOf(52001),
                        "repository",
                        "",
                        "",
                        product.getProductId(),
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "2.10.16");

                mPaymentListener.onPayFinish(52001, "Payment init failed, Repository is null, possible device not support wechat service.", null);
                break;
            }

            String userId = CpsAccount.getInstance().getCurrentUserInfo().getUserId();

            // Both the account user id and the player id must be non-empty; if either is empty,
            // 21001 is reported and sent to the listener before any order is created.
            if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(CpsSdk.getPlayer().getPlayerId())) {
                LogUtil.e(TAG, "account info or role info is null or empty");
                BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(
                        BI_PAYMENT_state_finish,
                        BI_PAYMENT_SOURCE,
                        BI_PASSPORT_action_user,
                        String.valueOf(21001),
                        "not login or not enter game",
                        "",
                        "",
                        product.getProductId(),
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "2.10.16");

                mPaymentListener.onPayFinish(21001, "account info or role info is null or empty", null);
                break;
            }

            // Reached only when both checks pass; the rest of the flow runs in the asynchronous
            // order callback.
            doRequestOrderId(product);
        } while (false);

    }

    /**
     * Report source used as the second argument of most reports; it defaults to "wechat" and
     * initWechatPlay rewrites it. It is volatile because worker and callback threads read it;
     * repair-mode verification reports use BI_PAYMENT_SOURCE_REPAIR instead.
     */
    public static volatile String BI_PAYMENT_SOURCE = "wechat";
    public static String BI_PAYMENT_SOURCE_REPAIR = "repair";

    /**
     * Shows the loading dialog, reports createorder and asks WXPayHelper for a server order. On
     * success the order is saved locally, billingclient is reported and the client payment is
     * launched. On failure the dialog is hidden, finish is reported with the server code, and the
     * listener is told either through handleAntiAddictionError or with 52007.
     */
    private void doRequestOrderId(final FFProduct product) {
        LogUtil.d(TAG, "doRequestOrderId(...) called");

        // The dialog stays up until doWeChatPay's finally block or the failure branch below hides
        // it.
        showProcessLoadingDialog();

        BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(
                BI_PAYMENT_state_createorder,
                BI_PAYMENT_SOURCE,
                "",
                "",
                "",
                CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                product.getProductId(),
                product.getPrice(),
                product.getCurrency(),
                "",
                "",
                "",
                "",
                "2.10.16");

        WXPayHelper.createOrderRequest(product, new WXPayHelper.CreateOrderListener() {
            @Override
            public void onCreateOrder(int code, String msg, FFOrder order) {
                // Success needs both code 0 and a non-null order; any other combination takes the
                // failure branch.
                if (code == 0 && order != null) {
                    LogUtil.d(TAG, "create the sdk order successfully");

                    // A result of zero or less is reported as 10001, but payment still goes ahead;
                    // onPayEntryResp later updates or deletes this row, and
                    // deleteAndReportOrderAfterConsumed removes it after consumption.
                    long insertResult = OperateDatabase.getInstance().insertOrder(order);
                    if (insertResult <= 0) {
                        BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(
                                BI_PAYMENT_state_finish,
                                BI_PAYMENT_SOURCE,
                                BI_PAYMENT_action_createorder,
                                String.valueOf(10001),
                                "insert Order failed",
                                CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                                CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                                product.getProductId(),
                                product.getPrice(),
                                product.getCurrency(),
                                "",
                                "",
                                "",
                                "",
                                "2.10.16");
                    }

                    BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(
                            BI_PAYMENT_state_billingclient,
                            BI_PAYMENT_SOURCE,
                            BI_PAYMENT_action_billingclient,
                            "",//status
                            "",//message
                            CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                            CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                            product.getProductId(),
                            product.getPrice(),
                            product.getCurrency(),
                            order.getOrderId(),
                            "",//transactionId
                            "",//token
                            "",//confirmtoken
                            "2.10.16");

                    // The pay request is sent before the order is passed to the statistics bridge,
                    // so the bridge receives it only after doWeChatPay returns.
                    doWeChatPay(order);

                    StatisticsPluginBridge.getInstance().setOrder(order);

                } else {
                    LogUtil.e(TAG, "failed create the sdk order , [ " + code + " , " + msg + " ]");

                    hideProcessLoadingDialog();

                    BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(
                            BI_PAYMENT_state_finish,
                            BI_PAYMENT_SOURCE,
                            BI_PAYMENT_action_createorder,
                            String.valueOf(code),
                            String.valueOf(msg),
                            CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                            CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                            product.getProductId(),
                            product.getPrice(),
                            product.getCurrency(),
                            "",
                            "",
                            "",
                            "",
                            "2.10.16");

                    // Only server code 87632 goes to the warning dialog, which calls the listener
                    // once the user confirms; every other failure reaches the listener as 52007,
                    // and the server code is kept only in the report.
                    if (code == 87632) {
                        handleAntiAddictionError(code, msg);
                    } else {
                        mPaymentListener.onPayFinish(52007, "create order failed", null);
                    }
                }
            }
        });
    }

    /**
     * Shows a warning dialog on a live activity with the server message, or a built-in text when
     * the message is null or empty; the listener gets the original code only after the user taps
     * the confirm button, so the callback waits for that tap.
     */
    private void handleAntiAddictionError(final int code, final String msg) {
        LogUtil.e(TAG, "handleAntiAddictionError(...) called");
        // Prefers the stored activity while it is alive; otherwise it falls back to the activity
        // tracked by ActivityUtil.
        Activity usingActivity = (mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed())
                ? mActivity
                : ActivityUtil.getInstance().getAct();

        if (usingActivity != null) {
            LogUtil.d(TAG, "usingActivity: " + usingActivity.getComponentName());
        }

        WarningDialogUI.show(usingActivity, "支付温馨提示:", (msg == null || TextUtils.isEmpty(msg)) ? "亲爱的未成年玩家,按照国家法规规定,支付已受限制" : msg, "知道了", new WarningDialog.ConfirmListener() {
            @Override
            public void onConfirmed() {
                mPaymentListener.onPayFinish(code, "未成年人支付受限", null);
            }
        });
    }

    /**
     * Makes the order available to WXPayEntryActivity, builds a PayReq from the server-signed
     * fields of the order and sends it through the SDK. Any throwable is only logged and produces
     * no listener call here; the result arrives later through onPayEntryResp.
     */
    private void doWeChatPay(final FFOrder currentFFOrder) {
        LogUtil.d(TAG, "doWeChatPay(...) called");

        // Set before sendReq so the order is already in place when the client's answer comes back
        // through the entry activity.
        WXPayEntryActivity.currentFFOrder = currentFFOrder;

        try {
            PayReq req = new PayReq();
            req.appId = CPSChannelConfig.getInstance().getWx_appId();
            req.partnerId = currentFFOrder.getPartnerId();
            req.prepayId = currentFFOrder.getPrepayId();

            req.nonceStr = currentFFOrder.getNonceStr();
            req.timeStamp = currentFFOrder.getTimeStamp();
            // Fixed value, unlike the other fields, which all come from the server-created order.
            req.packageValue = "Sign=WXPay";
            req.sign = currentFFOrder.getSign();

            mWxApi.sendReq(req);
        } catch (Throwable t) {
            LogUtil.e(TAG, "doWeChatPay(...) called with error:" + t);
        } finally {
            // Runs whether sendReq succeeded or threw, so the loading dialog never outlives this
            // method's request.
            hideProcessLoadingDialog();
        }
    }

    /**
     * Handles the client's answer. A null response is ignored. ERR_OK updates the local row and
     * starts verification with 3 retries on the thread pool. A user cancel reports 52002, passes
     * the order to the listener and deletes the row. Any other code reports 52005, calls the
     * listener with a null order and leaves the row in place.
     */
    public void onPayEntryResp(FFOrder FFOrderParam, BaseResp resp) {
        LogUtil.d(TAG, "onPayEntryResp(...) called");

        if (resp == null) {
            return;
        }

        // Falls back to WXPayHelper.latestFFOrder when the caller has no order of its own.
        FFOrder targetOrder = FFOrderParam != null ? FFOrderParam : WXPayHelper.latestFFOrder;

        int errCode = resp.errCode;
        // String.valueOf turns a null errStr into the text "null", so reports and callbacks never
        // get a null message.
        String errStr = String.valueOf(resp.errStr);
        LogUtil.d(TAG, "[ errCode:" + errCode + " , errStr:" + errStr + " ]");

        switch (errCode) {
            case BaseResp.ErrCode.ERR_OK:

                //支付已完成，但需要去校验结果
                LogUtil.d(TAG, "updateCount: " + OperateDatabase.getInstance().updateOrder(targetOrder));

                final FFOrder currentOrder = targetOrder;
                // Verification sleeps and makes blocking network calls, so it runs on the shared
                // executor and not on the caller's thread.
                ThreadPoolManager.EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Set before and cleared after verifyOrder; consumeOrder and its retries
                        // run inside verifyOrder, so the marker covers the whole settlement of
                        // this order.
                        currentlyVerifyingOrder = currentOrder;

                        verifyOrder(currentOrder, false, 3);

                        if (currentlyVerifyingOrder == currentOrder) {
                            currentlyVerifyingOrder = null;
                        }
                    }
                });
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:

                BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(BI_PAYMENT_state_finish,
                        BI_PAYMENT_SOURCE,
                        BI_PAYMENT_action_billingclient,
                        "52002",
                        errStr,
                        CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                        CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                        "",//product id
                        "",//product price
                        "",//product currency
                        "",//order id
                        "",//transaction id
                        "",//token
                        "",//confirm token
                        "2.10.16");

                // A cancel passes the order to the listener, unlike the default branch, which
                // passes null.
                mPaymentListener.onPayFinish(52002, errStr, targetOrder);

                OperateDatabase.getInstance().deleteOrder(targetOrder.getOrderId());

                break;
            default:
                BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(BI_PAYMENT_state_finish,
                        BI_PAYMENT_SOURCE,
                        BI_PAYMENT_action_billingclient,
                        "52005",
                        errStr,
                        CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                        CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                        "",//product id
                        "",//product price
                        "",//product currency
                        "",//order id
                        "",//transaction id
                        "",//token
                        "",//confirm token
                        "2.10.16");

                mPaymentListener.onPayFinish(52005, errStr, null);

                break;
        }
    }

    /**
     * Synchronized on this instance, so normal and repair verification never overlap; recursive
     * retries re-enter the same lock. Each empty or pending reply sleeps 3 s and recurses with
     * retry minus one: with retry 3 there are up to 4 queries and about 9 s of sleeps, and the
     * reply at retry 0 reports 10000 to the listener. In repair mode an empty or pending reply
     * ends the call with no report and no callback.
     */
    private synchronized void verifyOrder(final FFOrder currentlyVerifyingOrder, boolean isRepair, int retry) {
        LogUtil.d(TAG, "verifyOrder(...) called , isRepair:" + isRepair + " , retry:" + retry);

        // The verifyorder stage is reported under the repair source only when isRepair is set.
        BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(
                BI_PAYMENT_state_verifyorder,
                isRepair ? BI_PAYMENT_SOURCE_REPAIR : BI_PAYMENT_SOURCE,
                BI_PAYMENT_action_verifyorder,
                "",//status
                "",//message
                CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                currentlyVerifyingOrder.getProductId(),//product id
                "",//product price
                currentlyVerifyingOrder.getCurrency(),//product currency
                currentlyVerifyingOrder.getOrderId(),//order id
                currentlyVerifyingOrder.getTransactionId(),//transaction id
                "",//token
                "",//confirm token
                "2.10.16");

        do {

            // Asks the server for the status of this order by its user id and order id; an empty
            // reply counts as not yet settled.
            String orderInfoResponse = PaymentRequests.queryTheOrderStatus(currentlyVerifyingOrder.getUserId(), currentlyVerifyingOrder.getOrderId());

            if (TextUtils.isEmpty(orderInfoResponse)) {

                if (!isRepair) {

                    if (retry > 0) {
                        try {
                            SystemClock.sleep(3000L);

                            int nextRetry = retry - 1;
                            LogUtil.d(TAG, "verifyOrder(...) called again#" + nextRetry);

                            // The nested call does the rest of the work, so this frame simply
                            // breaks once it returns; the stack depth is bounded by retry.
                            verifyOrder(currentlyVerifyingOrder, false, nextRetry);
                        } catch (Throwable ignored) {
                        }
                    } else {

                        BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(BI_PAYMENT_state_finish,
                                BI_PAYMENT_SOURCE,
                                BI_PAYMENT_action_verifyorder,
                                String.valueOf(10000),
                                "Verify order failed",
                                CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                                CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                                currentlyVerifyingOrder.getProductId(),
                                "",//product price
                                currentlyVerifyingOrder.getCurrency(),
                                currentlyVerifyingOrder.getOrderId(),
                                currentlyVerifyingOrder.getTransactionId(),
                                "",//token
                                "",//confirm token
                                "2.10.16");

                        mPaymentListener.onPayFinish(10000, "Verify order failed !", null);

                    }

                }

                break;
            }

            try {
                JSONObject jsonObject = new JSONObject(orderInfoResponse);
                // optInt returns 0 when "code" is missing, so a reply without a code is handled as
                // a success code.
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg", "");

                // 失败直接处理
                if (code != 0) {

                    BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(BI_PAYMENT_state_finish,
                            BI_PAYMENT_SOURCE,
                            BI_PAYMENT_action_verifyorder,
                            String.valueOf(code),
                            msg,
                            CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                            CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                            currentlyVerifyingOrder.getProductId(),
                            "",//product price
                            currentlyVerifyingOrder.getCurrency(),
                            currentlyVerifyingOrder.getOrderId(),
                            currentlyVerifyingOrder.getTransactionId(),
                            "",//token
                            "",//confirm token
                            "2.10.16");

                    mPaymentListener.onPayFinish(code, msg, currentlyVerifyingOrder);

                    break;
                }

                // "data" holds the status text: "verified" leads to consumption, "consumed" means
                // only cleanup and reporting remain, and any other text counts as pending.
                String orderStatus = jsonObject.optString("data", "");

                if (orderStatus.equalsIgnoreCase("verified")) {
                    consumeOrder(currentlyVerifyingOrder, isRepair, msg);
                    break;
                }

                if (orderStatus.equalsIgnoreCase("consumed")) {
                    deleteAndReportOrderAfterConsumed(currentlyVerifyingOrder, isRepair, code, msg);
                    break;
                }

                // A pending status follows the same retry rules as an empty reply.
                if (!isRepair) {
                    if (retry > 0) {
                        try {
                            SystemClock.sleep(3000L);

                            int nextRetry = retry - 1;
                            LogUtil.d(TAG, "verifyOrder(...) called again#" + nextRetry);

                            verifyOrder(currentlyVerifyingOrder, false, nextRetry);
                        } catch (Throwable ignored) {
                        }
                    } else {
                        BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(BI_PAYMENT_state_finish,
                                BI_PAYMENT_SOURCE,
                                BI_PAYMENT_action_verifyorder,
                                String.valueOf(10000),
                                "Verify order failed",
                                CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                                CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                                currentlyVerifyingOrder.getProductId(),
                                "",//product price
                                currentlyVerifyingOrder.getCurrency(),
                                currentlyVerifyingOrder.getOrderId(),
                                currentlyVerifyingOrder.getTransactionId(),
                                "",//token
                                "",//confirm token
                                "2.10.16");
                        mPaymentListener.onPayFinish(10000, "Verify order failed !", null);

                    }
                    break;
                }


            } catch (Throwable throwable) {
                // Catches JSON parse errors and also any throwable from consumeOrder or the
                // listener inside the try block; all of them reach onPayFinish as 10000 with the
                // exception text.
                String message = String.valueOf(throwable);
                LogUtil.e(TAG, "verifyOrderErrorStr: " + message);

                BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(BI_PAYMENT_state_finish,
                        BI_PAYMENT_SOURCE,
                        BI_PAYMENT_action_verifyorder,
                        String.valueOf(10000),
                        message,
                        CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                        CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                        currentlyVerifyingOrder.getProductId(),
                        "",//product price
                        currentlyVerifyingOrder.getCurrency(),
                        currentlyVerifyingOrder.getOrderId(),
                        currentlyVerifyingOrder.getTransactionId(),
                        "",//token
                        "",//confirm token
                        "2.10.16");

                mPaymentListener.onPayFinish(10000, message, null);

            }

        } while (false);
    }

    /**
     * Tells the listener about success first, through onRepairOrder in repair mode and onPayFinish
     * otherwise, and then waits for the server to report the order as consumed; the game is
     * notified before consumption is confirmed.
     */
    private void consumeOrder(final FFOrder currentlyVerifyingOrder, boolean isRepair, String message) {
        LogUtil.d(TAG, "consumeOrder(...) called , isRepair:" + isRepair);

        if (isRepair) {
            mPaymentListener.onRepairOrder(0, message, currentlyVerifyingOrder);
        } else {
            mPaymentListener.onPayFinish(0, message, currentlyVerifyingOrder);
        }

        // A retry of 4 allows up to 5 status queries, each after a 3 s sleep, so this waits about
        // 15 s at most.
        ensureTheOrderConsumed(currentlyVerifyingOrder, isRepair, 4);
    }

    /**
     * Sleeps 3 s, then queries the status. Code 0 with "consumed" reports the API cost and runs
     * cleanup; an empty reply or any other status recurses with retry minus one until retry
     * reaches 0. Once the attempts run out, or if anything throws, the method returns silently and
     * the local row stays.
     */
    private void ensureTheOrderConsumed(final FFOrder currentlyVerifyingOrder, boolean isRepair, int retry) {
        LogUtil.d(TAG, "ensureTheOrderConsumed(...) called , isRepair:" + isRepair + " , retry:" + retry);

        try {
            SystemClock.sleep(3000L);

            String orderInfoResponse = PaymentRequests.queryTheOrderStatus(currentlyVerifyingOrder.getUserId(), currentlyVerifyingOrder.getOrderId());

            if (TextUtils.isEmpty(orderInfoResponse)) {
                if (retry > 0) {
                    int nextRetry = retry - 1;

                    ensureTheOrderConsumed(currentlyVerifyingOrder, isRepair, nextRetry);
                }

                return;
            }

            JSONObject jsonObject = new JSONObject(orderInfoResponse);

            int code = jsonObject.optInt("code");

            String msg = jsonObject.optString("msg");

            String orderStatus = jsonObject.optString("data", "");
            if (code == 0 && orderStatus.equalsIgnoreCase("consumed")) {

                // URL, HTTP status and cost are read from OkHttpUtils static fields, together with
                // this reply's code and message.
                BiReportUtil.getInstance().getmBiReportDataListener().OnReportApiCost(OkHttpUtils.url, OkHttpUtils.http_status,
                        "" + code, msg, OkHttpUtils.cost, "2.10.16");

                deleteAndReportOrderAfterConsumed(currentlyVerifyingOrder, isRepair, code, msg);
            } else {
                if (retry > 0) {
                    int nextRetry = retry - 1;

                    ensureTheOrderConsumed(currentlyVerifyingOrder, isRepair, nextRetry);
                }

            }

        } catch (Throwable throwable) {
        }

    }

    /**
     * Deletes the local row, then, once per order id, reports consume, reports the verifyorder
     * finish and records the purchase with the statistics bridge. The row is deleted again in
     * finally.
     */
    private void deleteAndReportOrderAfterConsumed(FFOrder targetOrder, boolean isRepair, int code, String msg) {
        LogUtil.d(TAG, "deleteAndReportOrderAfterConsumed(...) called , isRepair:" + isRepair);

        // A missing order or id means there is no row to delete and nothing to report.
        if (targetOrder == null || targetOrder.getOrderId() == null) {
            return;
        }

        final String orderId = targetOrder.getOrderId();
        if (TextUtils.isEmpty(orderId)) {
            return;
        }

        // The row is deleted before the duplicate check, so even a repeated call for an order
        // already handled clears it.
        OperateDatabase.getInstance().deleteOrder(orderId);

        try {

            {
                // The first call to add an id wins; later calls for the same id, from any thread,
                // only log and return.
                boolean added = mProcessedOrderIds.add(orderId);
                if (!added) {
                    LogUtil.w(TAG, "the order is already processed , skip orderId:" + orderId);
                    return;
                }
            }

            /**
             * 消耗订单和上报
             * 1. 先上报 consume
             * 2. 如果是补单，则上报补单结果，如果成功就要上报 verifyorder
             * 3. 如果不是补单，verifyorder 不管结果如何都要上报
             * */
            // consume
            BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(
                    BI_PAYMENT_state_consume,
                    BI_PAYMENT_SOURCE,
                    BI_PASSPORT_action_consume,
                    "" + code,
                    msg,
                    CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                    CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                    targetOrder.getProductId(),
                    "" + targetOrder.getAmount(),
                    targetOrder.getCurrency(),
                    targetOrder.getOrderId(),
                    targetOrder.getTransactionId(),
                    targetOrder.getPayload(),
                    "1",
                    "2.10.16");

            // verify order
            if (isRepair) {
                // Both callers reach this method only with code 0: verifyOrder breaks earlier on a
                // non-zero code, and ensureTheOrderConsumed requires code 0, so the repair finish
                // is always reported for the calls shown.
                if (code == 0) {
                    BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(
                            BI_PAYMENT_state_finish,
                            BI_PAYMENT_SOURCE_REPAIR,
                            BI_PAYMENT_action_verifyorder,
                            String.valueOf(code),
                            msg,
                            CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                            CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                            targetOrder.getProductId(),
                            "" + targetOrder.getAmount(),
                            targetOrder.getCurrency(),
                            targetOrder.getOrderId(),
                            targetOrder.getTransactionId(),
                            targetOrder.getPayload(),
                            "1",
                            "2.10.16");
                }
            } else {
                // A normal payment always reports its verifyorder finish, with whatever code was
                // passed.
                BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(
                        BI_PAYMENT_state_finish,
                        BI_PAYMENT_SOURCE,
                        BI_PAYMENT_action_verifyorder,
                        String.valueOf(code),
                        msg,
                        CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                        CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                        targetOrder.getProductId(),
                        "" + targetOrder.getAmount(),
                        targetOrder.getCurrency(),
                        targetOrder.getOrderId(),
                        targetOrder.getTransactionId(),
                        targetOrder.getPayload(),
                        "1",
                        "2.10.16");
            }

            // Records the purchase as successful, after the consume and finish reports.
            StatisticsPluginBridge.getInstance().purchase(true, targetOrder);

            LogUtil.d(TAG, "deleteAndReportOrderAfterConsumed(...) executed successfully");
        } catch (Throwable t) {
            LogUtil.e(TAG, "deleteAndReportOrderAfterConsumed(...) executed with error:" + t);
        } finally {
            // Runs on every path, including the duplicate return and any exception thrown while
            // reporting, so the local row is gone once this method ends.
            OperateDatabase.getInstance().deleteOrder(orderId);
        }
    }

    /**
     * Repair entry for an already stored order. A null order is ignored, and an order equal to the
     * in-flight one (by FFOrder.equals) is skipped. Otherwise it verifies on the caller's thread
     * with isRepair true and retry 0, so there is a single query, and a pending or empty reply
     * ends quietly. The call blocks while another verification holds the lock.
     */
    public void handleValidOrders(FFOrder order) {
        LogUtil.d(TAG, "handleValidOrders(...) called");

        if (order == null) {
            return;
        }

        try {
            if (currentlyVerifyingOrder != null && currentlyVerifyingOrder.equals(order)) {
                LogUtil.w(TAG, "skipping this order");
                return;
            }

            LogUtil.d(TAG, "handleValidOrders#verifyOrder: " + order);

            verifyOrder(order, true, 0);
        } catch (Throwable ignored) {
        }
    }

    /**
     * 微信是否安装
     *
     * @return true 标示安装了微信
     */
    public boolean isWeChatAppInstalled(Context context) {
        // Asks the SDK first; if there is no handle or the SDK says no, it scans the installed
        // packages for the client package name, ignoring case. Any exception during the scan gives
        // false.
        boolean isWXAppInstalled = mWxApi != null && mWxApi.isWXAppInstalled();
        if (isWXAppInstalled)
            return true;

        try {
            PackageManager packageManager = context.getPackageManager();
            List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equalsIgnoreCase("com.tencent.mm"))
                    return true;
            }
        } catch (Throwable ignored) {
        }

        return false;
    }

    /**
     * Returns the single instance held by the nested holder class; class initialization creates it
     * exactly once, on the first call.
     */
    public static CpsWechatPlay getInstance() {
        return CpsWechatPlayHolder.INSTANCE;
    }

    private static final class CpsWechatPlayHolder {
        private static final CpsWechatPlay INSTANCE = new CpsWechatPlay();
    }

    private CpsWechatPlay() {
    }

    /**
     * Picks a live activity and posts the dialog to that activity's UI thread, because callers may
     * be on other threads.
     */
    private void showProcessLoadingDialog() {
        final Activity usingActivity = (mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed())
                ? mActivity
                : ActivityUtil.getInstance().getAct();

        usingActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProcessLoadingDialog.show(usingActivity, "支付中...");
            }
        });
    }

    /**
     * Posted to the same UI thread queue as the show call, so a hide issued after a show runs
     * after it.
     */
    private void hideProcessLoadingDialog() {
        Activity usingActivity = (mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed())
                ? mActivity
                : ActivityUtil.getInstance().getAct();

        usingActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProcessLoadingDialog.cancel();
            }
        });
    }

}
