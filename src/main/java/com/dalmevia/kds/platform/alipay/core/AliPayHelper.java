/*
 * Builds an order-creation request for an Alipay-channel purchase, posts it on a background thread
 * and reports the result through CreateOrderListener. The request body is filled from common app
 * data, the current account, the player, the channel config and the product. When the server
 * answers with code 0, an FFOrder is built that carries the server order id and the raw payParam
 * string. Every other outcome reaches the listener with a non-zero code and a null order. After
 * any non-empty response, the call's URL, status, code, message and cost go to the BI report
 * listener, and the shared statistics are then cleared.
 */
package com.dalmevia.kds.platform.alipay.core;

import android.text.TextUtils;

import com.dalmevia.kds.core.BiReportUtil;
import com.dalmevia.kds.core.ZWCNServerURLs;
import com.dalmevia.kds.core.config.CPSChannelConfig;
import com.dalmevia.kds.core.data.FFAppData;
import com.dalmevia.kds.core.payment.FFOrder;
import com.dalmevia.kds.core.payment.FFProduct;
import com.dalmevia.kds.core.utils.ActivityUtil;
import com.dalmevia.kds.core.utils.AppUtil;
import com.dalmevia.kds.core.utils.LogUtil;
import com.dalmevia.kds.core.utils.OkHttpUtils;
import com.dalmevia.kds.core.utils.ThreadPoolManager;
import com.dalmevia.kds.global.account.CpsAccount;
import com.dalmevia.kds.platform.CpsSdk;

import org.json.JSONObject;

public class AliPayHelper {

    private static final String TAG = "AliPayHelper";

    /**
     * Returns at once, and the listener is later called from a ThreadPoolManager worker rather
     * than the caller's thread, so any UI work in it has to be posted back to the main thread.
     */
    public static void createOrderRequest(final FFProduct product, final CreateOrderListener createOrderListener) {
        LogUtil.d(TAG, "createOrderRequest(...) called");
        // The body starts from the common app fields, and the order fields below are added to it;
        // put replaces any key that is already present.
        final JSONObject json = FFAppData.toJSON();

        try {
            json.put("userId", CpsAccount.getInstance().getCurrentUserInfo().getUserId());
            json.put("gameUid", CpsSdk.getPlayer().getPlayerId());
            json.put("appId", CpsSdk.getInstance().getConfig().getGameId());
            json.put("channel", "alipay");
            // Both channel keys start as the configured channel. A non-empty media sub-channel
            // then overrides both: with channel "a" and sub-channel "b" both become "b", and with
            // an empty or null sub-channel both stay "a".
            json.put("packageChannel", CPSChannelConfig.getInstance().getChannel());
            json.put("subChannel", CPSChannelConfig.getInstance().getChannel());
            String sub_channel = AppUtil.getMediaPackageSubChannel(ActivityUtil.getInstance().getAct());
            if (!TextUtils.isEmpty(sub_channel)) {
                json.put("packageChannel", sub_channel);
                json.put("subChannel", sub_channel);
            }
            json.put("productId", product.getProductId());
            json.put("realProductId", product.getRealProductId());
            json.put("orderCurrency", product.getCurrency());
            json.put("developerPayload", product.getPayload());
        } catch (Throwable t) {
            if (null != createOrderListener) {
                createOrderListener.onCreateOrder(52005, "Create order request data Exception !", null);
            }
            return;
        }

        // The HTTP call is synchronous, so it runs on the shared executor, and the captured json
        // is read there.
        ThreadPoolManager.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "create the sdk order ...");
                final String url = ZWCNServerURLs.getPaymentOrderUrl(ActivityUtil.getInstance().getAct());
                // TextUtils.isEmpty treats a null body the same as an empty one.
                String resp = OkHttpUtils.syncPostRequest(url, json);

                // An empty body is reported as code 10000 and skips both the BI report and the
                // reset of the shared statistics further down.
                if (TextUtils.isEmpty(resp)) {
                    if (null != createOrderListener) {
                        createOrderListener.onCreateOrder(10000, "Network Errors", null);
                    }
                } else {
                    try {
                        JSONObject responseJson = new JSONObject(resp);

                        // optInt gives 0 when "code" is missing or not numeric, so such a response
                        // takes the success branch.
                        int code = responseJson.optInt("code");
                        // The message comes from "msg", with "message" as the fallback, and is
                        // passed on only for non-zero codes.
                        String message = responseJson.optString("msg", "");
                        if (TextUtils.isEmpty(message)) {
                            message = responseJson.optString("message", "");
                        }

                        if (0 == code) {

                            // optString returns a nested object's text, so this parses "data"
                            // whether it is an object or a string holding JSON. A missing "data"
                            // gives "", which makes the constructor throw and leads to code 50001.
                            JSONObject data = new JSONObject(responseJson.optString("data"));

                            String sdkOrderId = data.optString("orderId");
                            FFOrder ffOrder = new FFOrder();

                            ffOrder.setProductId(product.getProductId());
                            ffOrder.setProductName(product.getTitle());
                            ffOrder.setOrderId(sdkOrderId);
                            ffOrder.setPayload(product.getPayload());
                            // User, player and server ids are read again when the response arrives
                            // instead of being taken from the request body.
                            ffOrder.setUserId(CpsAccount.getInstance().getCurrentUserInfo().getUserId());
                            ffOrder.setPlayerId(CpsSdk.getPlayer().getPlayerId());
                            ffOrder.setServerId(CpsSdk.getPlayer().getServerId());
                            ffOrder.setAmount(product.getAmount());
                            ffOrder.setCurrency(product.getCurrency());
                            ffOrder.setGameId(CpsSdk.getInstance().getConfig().getGameId());
                            ffOrder.setChannel("alipay");
                            // The order keeps the configured channel even when the request used a
                            // media sub-channel.
                            ffOrder.setPackage_channel(CPSChannelConfig.getInstance().getChannel());

                            // payParam is stored unparsed; if it is missing, optString leaves it
                            // as "".
                            String orderInfo = data.optString("payParam");

                            ffOrder.setOrderInfo(orderInfo);

                            if (null != createOrderListener) {
                                createOrderListener.onCreateOrder(0, "success", ffOrder);
                            }
                        } else {
                            if (null != createOrderListener) {
                                createOrderListener.onCreateOrder(code, message, null);
                            }
                        }
                        //埋点用
                        ret_code = String.valueOf(code);
                        // ret_code and msg are static and shared by every call, and the report
                        // after the try reads them.
                        msg = responseJson.optString("msg");
                    } catch (Throwable t) {
                        // On a parse failure the exception text becomes the reported message, and
                        // ret_code keeps whatever value it already had, which is null after a
                        // previous reset.
                        msg = t.getMessage();
                        if (null != createOrderListener) {
                            createOrderListener.onCreateOrder(50001, "Data Errors", null);
                        }
                    }
                    //埋点上报
                    BiReportUtil.getInstance().getmBiReportDataListener().OnReportApiCost(OkHttpUtils.url, OkHttpUtils.http_status, ret_code, msg, OkHttpUtils.cost, "2.11.5");
                    // Clearing these after the report stops a later report from reusing this
                    // call's status, cost, code and message; OkHttpUtils.url is not cleared.
                    OkHttpUtils.http_status = null;
                    OkHttpUtils.cost = null;
                    ret_code = null;
                    msg = null;
                }
            }
        });
    }

    /**
     * Holds the last parsed response code as text for the BI report and is reset to null after
     * each report; volatile only makes writes visible across pool threads.
     */
    private static volatile String ret_code;

    private static volatile String msg;

    /**
     * code is 0 with a non-null order on success; otherwise the order is null and code is 52005,
     * 10000, 50001 or the server's own code.
     */
    public interface CreateOrderListener {
        void onCreateOrder(int code, String message, FFOrder ffOrder);
    }
}
