/*
 * Talks to the payment server for the three steps of a purchase. createOrder collects game config,
 * cached user and role data and device info into a key-sorted map and posts it with a signature.
 * On success it turns the reply into a WalleOrderInfo, queues it for polling and stores it in the
 * order database before handing it back. validatePayOverseas then posts the store receipt for
 * checking, while validatePayDomestic only asks the server for the order's status. Every outcome,
 * failures included, reaches the caller through its ResultCallback, and both checks map
 * GOOGLE_VERIFIED and GOOGLE_REWARD_GRANTED to success.
 */
package com.drataro.core.pay;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.drataro.commonsdk.bean.WalleOrderInfo;
import com.drataro.commonsdk.bean.WallePayInfo;
import com.drataro.commonsdk.bean.WalleRoleInfo;
import com.drataro.commonsdk.common.SdkConfig;
import com.drataro.commonsdk.common.UUIDUtils;
import com.drataro.commonsdk.data.WalleAppData;
import com.drataro.commonsdk.net.ApiException;
import com.drataro.commonsdk.net.BaseResult;
import com.drataro.commonsdk.net.HttpCallback;
import com.drataro.commonsdk.zwcnpros.callbacks.ResultCallback;
import com.drataro.commonsdk.utils.AppUtils;
import com.drataro.commonsdk.utils.DeviceUtils;
import com.drataro.commonsdk.utils.Logger;
import com.drataro.commonsdk.utils.SdkConfigManager;
import com.drataro.core.bean.request.PayType;
import com.drataro.core.bean.server.ServerOrderResponse;
import com.drataro.core.bean.server.ServerValidatePayResponse;
import com.drataro.core.database.PaymentOrderDBManager;
import com.drataro.core.track.PaymentErrorCode;
import com.drataro.core.utils.ApiConfig;
import com.drataro.core.utils.CacheManager;
import com.drataro.core.utils.HttpUtils;
import com.drataro.core.utils.OrderPollingManager;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayServiceImpl implements IPayService {

    @Override
    public void createOrder(PayType payType, WallePayInfo payInfo, ResultCallback<WalleOrderInfo> callback) {
        // Everything up to the request call runs synchronously, so config, parsing or null errors
        // there end in the Throwable catch at the bottom.
        try {
            // 获取游戏相关配置信息
            SdkConfig.GameConfig gameConfig = SdkConfigManager.getInstance().getSdkConfig().getGameConfig();
            // The int is then string-concatenated with channelId and payType.getType(). For
            // example, game id "007", channel "12" and type 3 give "7123", so appId is 7123,
            // because parseInt drops the leading zeros. A joined string that is not a valid long
            // throws.
            int gameId = Integer.parseInt(gameConfig.getGameId());
            String channelId = gameConfig.getChannelId();
            // appId 由 gameId、渠道号和支付类型拼接而成
            Long appId = Long.valueOf(gameId + channelId + payType.getType());
            // 封装创建订单的基础参数
            Map<String, Object> params = new TreeMap<>(); // map按照ASCII顺序排序
            // TreeMap iterates keys in natural String order, so the parameter order handed to
            // postContainSign does not depend on the order of the put calls.
            params.put("paymentType", payType.getDesc());
            params.put("projectId", gameId);
            params.put("appId", appId);
            // Both userId and roleId must be numeric strings; otherwise Long.valueOf throws and
            // the caller gets COMMON_CREATE_ORDER_FAILED.
            params.put("userId", Long.valueOf(CacheManager.getInstance().getUserInfo().getUserId()));
            params.put("roleId", Long.valueOf(WalleRoleInfo.getInstance().getRoleId()));
            params.put("channel", channelId);
            params.put("subChannel", gameConfig.getSubChannel());
            params.put("productId", payInfo.getProductId());
            params.put("realProductId", payInfo.getRealProductId()); //实际商品ID
            params.put("packageName", AppUtils.getApp().getPackageName());
            params.put("appVersion", DeviceUtils.getVersionName(AppUtils.getApp()));
            params.put("sdkVersion", gameConfig.getSdkVersion());
            params.put("os", DeviceUtils.getOsName());
            params.put("serverId", WalleRoleInfo.getInstance().getServerId());
            // A null or empty extras string is sent as "", so the developerPayload key is always
            // present.
            params.put("developerPayload", TextUtils.isEmpty(payInfo.getExtrasParams()) ? "" : payInfo.getExtrasParams());
            params.put("sessionKey", CacheManager.getInstance().getUserInfo().getSessionKey());
            params.put("deviceUuid", UUIDUtils.getDeviceUUID(AppUtils.getApp()));
            // The method returns right after this call; the caller hears the outcome only through
            // the onSuccess or onFailure path below.
            HttpUtils.getInstance().postContainSign(ApiConfig.getInstance().createOrder(), params, new HttpCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    Logger.i("创建订单结果：" + data);
                    try {
                        // Only the code is read first; the full ServerOrderResponse is parsed only
                        // when that code is 0.
                        BaseResult baseResult = new Gson().fromJson(data, BaseResult.class);
                        if (baseResult.getCode() == 0) {
                            ServerOrderResponse orderResponse = new Gson().fromJson(data, ServerOrderResponse.class);
                            ServerOrderResponse.ServerOrderData orderData = orderResponse.getData();
                            // A success code with no data still fails with -1 and an empty order.
                            if (orderData == null) {
                                callback.callback(-1, "订单数据不可为空", new WalleOrderInfo());
                            } else {
                                // Combines the server's orderId and payParam with the client's
                                // product, user, role and app data into the record that is
                                // returned and stored.
                                WalleOrderInfo orderInfo = new WalleOrderInfo();
                                orderInfo.setAppId(appId);
                                orderInfo.setProductId(payInfo.getProductId());
                                orderInfo.setProductName(payInfo.getProductName());
                                orderInfo.setOrderId(orderData.getOrderId());
                                orderInfo.setPayload(payInfo.getExtrasParams());
                                orderInfo.setUserId(CacheManager.getInstance().getUserInfo().getUserId());
                                orderInfo.setPlayerId(WalleRoleInfo.getInstance().getRoleId());
                                orderInfo.setServerId(WalleRoleInfo.getInstance().getServerId());
                                // A null or non-numeric productAmount throws here and lands in the
                                // catch below, so the caller gets COMMON_ERROR even though the
                                // server created the order.
                                orderInfo.setAmount(Float.parseFloat(payInfo.getProductAmount()));
                                orderInfo.setCurrency(payInfo.getCurrency());
                                orderInfo.setGameId(WalleAppData.getInstance().getGameId());
                                // The channel field holds the payment type description, while
                                // package_channel holds the app channel. validatePayOverseas
                                // builds its URL from getChannel, so that path segment is the
                                // payment type.
                                orderInfo.setChannel(payType.getDesc());
                                orderInfo.setPackage_channel(WalleAppData.getInstance().getChannel());
                                orderInfo.setCreateTime(System.currentTimeMillis());
                                orderInfo.setPayExtraParams(orderData.getPayParam());
                                Logger.i("创建订单成功，开始缓存订单号：" + orderInfo.getOrderId());
                                //插入订单轮询
                                OrderPollingManager.getInstance().addOrder(orderInfo.getOrderId());
                                //缓存订单
                                PaymentOrderDBManager.getInstance().insertOrder(orderInfo);
                                // Polling registration and the database insert happen before this
                                // call, so the order is already tracked when the caller receives
                                // code 0.
                                callback.callback(0, "", orderInfo);
                            }
                        } else {
                            Logger.i("创建订单失败: " + baseResult.getCode() + ", " + baseResult.getMessage());
                            // The server's nonzero code is passed through as-is, but its message
                            // is replaced by the CREATE_FAILED text.
                            callback.callback(baseResult.getCode(), PaymentErrorCode.CREATE_FAILED.getValue(), new WalleOrderInfo());
                        }
                    } catch (Exception e) {
                        Logger.i("创建订单结果解析异常: " + data);
                        // Malformed JSON or any exception while building the record maps to
                        // COMMON_ERROR (-1).
                        callback.callback(PayError.COMMON_ERROR.getCode(), PaymentErrorCode.CREATE_FAILED.getValue(), new WalleOrderInfo());
                    }
                }

                @Override
                public void onFailure(ApiException e) {
                    Logger.i("创建订单失败: " + e.getMessage());
                    // A transport failure forwards the ApiException's own code and message.
                    callback.callback(e.getCode(), e.getMessage(), new WalleOrderInfo());
                }
            });
        } catch (Throwable e) {
            // Reached when building the request fails, for example because of a non-numeric game,
            // user or role id or missing cached user info. Every such case reports
            // COMMON_CREATE_ORDER_FAILED (-2).
            callback.callback(PayError.COMMON_CREATE_ORDER_FAILED.getCode(), PaymentErrorCode.CREATE_INVALID_PARAMS.getValue(), new WalleOrderInfo());
        }
    }

    @Override
    public void validatePayOverseas(WalleOrderInfo payInfo, ResultCallback<String> callback) {
        Logger.i("开始支付校验，海外支付无需关注验单结果");
        JSONObject param = new JSONObject();
        try {
            SdkConfig.GameConfig gameConfig = SdkConfigManager.getInstance().getSdkConfig().getGameConfig();
            param.put("projectId", gameConfig.getGameId());
            param.put("orderId", payInfo.getOrderId());
            param.put("productId", payInfo.getProductId()); // 商品ID
            param.put("receiptData", payInfo.getReceipt()); // 支付凭据
            param.put("packageName", gameConfig.getPackageName());
            param.put("amount", payInfo.getAmount()); // 商品原始价格
            param.put("currency", payInfo.getCurrency()); // 商品币种
            // The endpoint is extended with the order's appId and channel. For example, appId 7123
            // gives verifyOrder() + "/7123/" + channel + "/frontend".
            String url = ApiConfig.getInstance().verifyOrder() + "/" + payInfo.getAppId() + "/" + payInfo.getChannel() + "/frontend";
            HttpUtils.getInstance().post(url, param, new HttpCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    Logger.i("支付校验结果: " + data);
                    try {
                        BaseResult baseResult = new Gson().fromJson(data, BaseResult.class);
                        int code = baseResult.getCode();
                        // Codes 0, 98002 and 98003 are all normalized to SUCCESS (0). The raw
                        // response body is returned as data on every server reply.
                        if (code == 0
                                || code == PayError.GOOGLE_VERIFIED.getCode()
                                || code == PayError.GOOGLE_REWARD_GRANTED.getCode()) {
                            callback.callback(PayError.SUCCESS.getCode(), "", data);
                        } else {
                            // Any other server code, for example 30006, is passed through with the
                            // server's message.
                            callback.callback(code, baseResult.getMessage(), data);
                        }
                    } catch (Exception e) {
                        Logger.e("支付校验结果解析异常：" + data);
                        // Unparseable body: -1, with the raw text still returned as data.
                        callback.callback(PayError.COMMON_ERROR.getCode(), "create order failed", data);
                    }
                }

                @Override
                public void onFailure(ApiException e) {
                    Logger.i("支付校验失败");
                    // A network failure gives -1 and empty data.
                    callback.callback(PayError.COMMON_ERROR.getCode(), e.getMessage(), "");
                }
            });
        } catch (JSONException e) {
            Logger.e("支付校验请求参数解析失败: " + e);
            // JSONException while building the body means no request is sent; the caller gets -1.
            callback.callback(PayError.COMMON_ERROR.getCode(), "支付校验请求参数解析失败", "");
        }
    }

    @Override
    public void validatePayDomestic(WalleOrderInfo payInfo, ResultCallback<WalleOrderInfo> callback) {
        Logger.i("开始服务器支付校验");
        JSONObject param = new JSONObject();
        try {
            // Only the ids are sent, without receipt or amount; the result depends on the order
            // status the server already holds.
            param.put("appId", payInfo.getAppId());
            param.put("userId", payInfo.getUserId());
            param.put("orderId", payInfo.getOrderId());
            HttpUtils.getInstance().post(ApiConfig.getInstance().checkOrder(), param, new HttpCallback<String>() {
                @Override
                public void onSuccess(String data) {
                        try {
                            BaseResult baseResult = new Gson().fromJson(data, BaseResult.class);
                            int code = baseResult.getCode();
                            // This accepts the same success set as validatePayOverseas before the
                            // status is read.
                            if (code == 0
                                    || code == PayError.GOOGLE_VERIFIED.getCode()
                                    || code == PayError.GOOGLE_REWARD_GRANTED.getCode()) {
                                Logger.i("订单查询成功：" + payInfo);
                                ServerValidatePayResponse response = new Gson().fromJson(data, ServerValidatePayResponse.class);
                                // A null data object throws here and ends as
                                // COMMON_VALIDATE_ERROR. Only "pending" gives COMMON_PENDING (1);
                                // any other status, null included, gives SUCCESS (0).
                                String status = response.getData().getStatus();
                                PayError error = TextUtils.equals(status, "pending") ?
                                        PayError.COMMON_PENDING : PayError.SUCCESS;
                                callback.callback(error.getCode(), "", payInfo);
                            } else {
                                // The message joins the server's code and text, for example "30006
                                // - Invalid order", while the returned code is always -3.
                                callback.callback(PayError.COMMON_VALIDATE_ERROR.getCode(), code + " - " + baseResult.getMessage(), payInfo);
                            }
                        } catch (Exception e) {
                            Logger.e("订单查询结果解析异常：" + data);
                            // Parse errors also return -3, along with the same payInfo the caller
                            // passed in.
                            callback.callback(PayError.COMMON_VALIDATE_ERROR.getCode(), "订单查询结果解析异常：" + e.getMessage(), payInfo);
                        }
                }

                @Override
                public void onFailure(ApiException e) {
                    Logger.i("服务器支付校验失败");
                    // A network failure gives -3, and the order object is returned unchanged, as
                    // on every path here.
                    callback.callback(PayError.COMMON_VALIDATE_ERROR.getCode(), e.getMessage(), payInfo);
                }
            });
        } catch (JSONException e) {
            // When the body cannot be built, no request is made and the caller gets -3
            // immediately.
            callback.callback(PayError.COMMON_VALIDATE_ERROR.getCode(), "支付校验请求数据解析失败", payInfo);
        }
    }
}
