/*
 * Creates a payment order on the game server and turns the reply into an FFOrder that carries the
 * WeChat pay parameters. createOrderRequest builds the request JSON on the calling thread, then
 * posts it on the shared thread pool, parses the reply, stores the new order in latestFFOrder and
 * reports through CreateOrderListener, which is therefore called on a pool thread. Afterwards it
 * sends an API cost report built from static fields shared with OkHttpUtils, and clears them.
 */
package com.dalmevia.kds.platform.wxpay.core;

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
import com.dalmevia.kds.platform.wxpay.CpsWechatPlay;

import org.json.JSONObject;

public class WXPayHelper {

    private static final String TAG = "WXPayHelper";

    /**
     * ret_code and msg are static scratch values shared by every order request: they are filled
     * while a reply is handled, read by the cost report, and then reset to null.
     */
    private static volatile String ret_code = null;
    private static volatile String msg = null;

    /**
     * Holds the most recently created order and is overwritten by each successful reply.
     */
    public static volatile FFOrder latestFFOrder = null;

    /**
     * errorCode 0 always comes with a non-null order; every other code, from the server or local,
     * comes with a null order.
     */
    public interface CreateOrderListener {
        public void onCreateOrder(int errorCode, String message, FFOrder ffOrder);
    }

    /**
     * 向我们的平台生成订单
     */
    public static void createOrderRequest(FFProduct product, CreateOrderListener listener) {
        LogUtil.d(TAG, "createOrderRequest(...) called");

        // Starts from FFAppData's JSON and adds the user, role, game, channel and product fields
        // to it.
        JSONObject retdata = FFAppData.toJSON();
        try {
            //用户id
            retdata.put("userId", CpsAccount.getInstance().getCurrentUserInfo().getUserId());

            //角色id
            retdata.put("gameUid", CpsSdk.getPlayer().getPlayerId());
            retdata.put("appId", CpsSdk.getInstance().getConfig().getGameId());

    //        获取渠道号
            retdata.put("channel", CpsWechatPlay.BI_PAYMENT_SOURCE);
    //      获取包渠道号
            retdata.put("packageChannel", CPSChannelConfig.getInstance().getChannel());
    //      获取子渠道
            retdata.put("subChannel", CPSChannelConfig.getInstance().getChannel());

                //获取访问渠道号和子渠道号
            String mediaChannelId = AppUtil.getMediaPackageSubChannel(ActivityUtil.getInstance().getAct());
            // A non-empty media sub channel replaces the configured channel in both packageChannel
            // and subChannel; otherwise both keep the configured value.
            if(!TextUtils.isEmpty(mediaChannelId)){
                retdata.put("packageChannel", mediaChannelId);
                retdata.put("subChannel",  mediaChannelId);
            }

            // productId为接入方产生的，当前商品id
            retdata.put("productId", product.getProductId());
            // realProductId为接入方后台对应商品id
            retdata.put("realProductId", product.getRealProductId());
            // 订单金额币种
            retdata.put("orderCurrency", product.getCurrency());

            //透传字段
            retdata.put("developerPayload", product.getPayload());

        } catch (Throwable t) {
            // A failure while filling the body is reported as 52005 with a null order.
            if(listener != null){
                listener.onCreateOrder(52005, "invalid request data", null);
            }
            return;
        }

        // The anonymous Runnable can only capture a final variable, so the body is copied into
        // one.
        final JSONObject final_retdata = retdata;
        ThreadPoolManager.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "create the sdk order ...");

                //请求后台获取订单id
                String payment_order_url = ZWCNServerURLs.getPaymentOrderUrl(ActivityUtil.getInstance().getAct());
                String result_jstr = OkHttpUtils.syncPostRequest(payment_order_url, final_retdata);

                // A null or empty result is reported as 10000; in that branch no cost report is
                // sent and the shared fields are not reset.
                if (!TextUtils.isEmpty(result_jstr)) {
                    try {
                        JSONObject json = new JSONObject(result_jstr);

                        //返回码
                        int code = json.optInt("code");
                        //返回信息
                        String msg = json.optString("msg", "");
                        if (TextUtils.isEmpty(msg)) {
                            msg = json.optString("message", "");
                        }

                        if(code == 0){//成功
                            // data and payParam are read as strings and parsed again as JSON, so a
                            // missing or malformed value throws and is reported below as 50001.
                            String dataStr = json.optString("data");
                            JSONObject dataObj = new JSONObject(dataStr);
                            String orderId = dataObj.optString("orderId");

                            FFOrder ffOrder = new FFOrder();
                            ffOrder.setProductId(product.getProductId());
                            ffOrder.setProductName(product.getTitle());
                            ffOrder.setOrderId(orderId);
                            ffOrder.setPayload(product.getPayload());
                            ffOrder.setUserId(CpsAccount.getInstance().getCurrentUserInfo().getUserId());
                            ffOrder.setPlayerId(CpsSdk.getPlayer().getPlayerId());
                            ffOrder.setServerId(CpsSdk.getPlayer().getServerId());
                            ffOrder.setAmount(product.getAmount());
                            ffOrder.setCurrency(product.getCurrency());
                            ffOrder.setGameId(CpsSdk.getInstance().getConfig().getGameId());
                            ffOrder.setChannel(CpsWechatPlay.BI_PAYMENT_SOURCE);
                            ffOrder.setPackage_channel(CPSChannelConfig.getInstance().getChannel());
                            // 微信支付参数
                            String payParamStr = dataObj.optString("payParam");
                            JSONObject payParamObj = new JSONObject(payParamStr);
                            // Each pay parameter defaults to an empty string when it is absent, so
                            // the order is still built if the server leaves one out.
                            ffOrder.setPartnerId(payParamObj.optString("partnerId", ""));
                            ffOrder.setPrepayId(payParamObj.optString("prepayId", ""));
                            ffOrder.setNonceStr(payParamObj.optString("nonceStr", ""));
                            ffOrder.setTimeStamp(payParamObj.optString("timestamp", ""));
                            ffOrder.setSign(payParamObj.optString("sign", ""));

                            latestFFOrder = ffOrder;

                            if(listener != null){
                                listener.onCreateOrder(0, "success", ffOrder);
                            }
                        } else {//失败

                            if(listener != null){
                                listener.onCreateOrder(code, msg, null);
                            }
                        }

                        // The local msg declared above shadows the static field here, so the field
                        // is reached as WXPayHelper.msg and takes the server's reply message.
                        ret_code = String.valueOf(code);
                        WXPayHelper.msg = msg;

                    } catch (Throwable t) {
                        // The local msg is out of scope in this catch, so this assigns the static
                        // field that the cost report then reads.
                        msg = t.getMessage();
                        //数据解析异常
                        if(listener != null){
                            listener.onCreateOrder(50001, "Data Errors", null);
                        }
                    }
                    //埋点 > api cost report:请求后台获取订单id的耗时
                    BiReportUtil.getInstance().getmBiReportDataListener().OnReportApiCost(OkHttpUtils.url, OkHttpUtils.http_status, ret_code, msg, OkHttpUtils.cost, "2.10.16");
                    OkHttpUtils.http_status = null;
                    OkHttpUtils.cost = null;
                    ret_code = null;
                    msg = null;
                } else {
                    if(listener != null){
                        listener.onCreateOrder(10000, "Network Errors", null);
                    }
                }
            }
        });
    }
}
