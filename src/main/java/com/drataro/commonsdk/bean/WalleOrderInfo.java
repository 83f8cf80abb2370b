/*
 * Holds one purchase order's details and builds them from a callback JSON string through
 * parseOrderInfo. That method first unwraps a nested result.order object when one is present, then
 * copies nine fields into a new instance. Every other field (currency, transactionId, receipt,
 * appId and so on) keeps its default. setAmount keeps the deprecated float and also derives the
 * whole-number amountV2, which is the amount that toString reports. getInstance hands out one
 * lazily created shared instance that is separate from the instances parseOrderInfo returns.
 */
package com.drataro.commonsdk.bean;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class WalleOrderInfo implements Serializable {
    //单例模式保存
    private static WalleOrderInfo walleOrderInfo;

    private String productId = "";//商品id
    private String productName = "";//商品名称
    private String orderId = "";//订单号
    private String payload = "";//订单附加字段
    private String userId = "";//用户id
    private String playerId = "";//角色id
    private String serverId = "";//服务器id
    @Deprecated
    private float amount = 0.0f;//价格
    private String currency = "CNY";//货币币种
    private String transactionId = "";
    private transient JSONObject receipt;//收据
    private String channel = "";//渠道号
    private String package_channel = "";//包渠道号
    private String gameId = "";//游戏ID
    private String payExtraParams = "";
    private Long appId = 0l;
    /**
     * There is no direct setter, so this stays null until setAmount runs; getAmountV2 can
     * therefore return null.
     */
    private Long amountV2;//价格（整数部分）
    private Long createTime = 0l;//创建时间

    public WalleOrderInfo() {
    }

    /**
     * Returns the same object on every call once it exists, so values set on it are seen by every
     * caller that uses getInstance.
     */
    public static WalleOrderInfo getInstance() {
        if (walleOrderInfo == null) {
            walleOrderInfo = new WalleOrderInfo();
        }
        return walleOrderInfo;
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public float getAmount() {
        return amount;
    }

    /**
     * new BigDecimal(float) widens the value to its exact double form, and longValue drops the
     * fraction toward zero. For example, 6.99f becomes 6.98999977… and gives 6, while -1.5f gives
     * -1. A NaN or infinite amount makes the BigDecimal constructor throw after amount is already
     * stored, which leaves amountV2 unchanged.
     */
    public void setAmount(float amount) {
        this.amount = amount;
        BigDecimal bigDecimal = new BigDecimal(amount);
        this.amountV2 = bigDecimal.longValue();
    }

    public Long getAmountV2() {
        return amountV2;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public JSONObject getReceipt() {
        return receipt;
    }

    public void setReceipt(JSONObject receipt) {
        this.receipt = receipt;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(receipt == null ? null : receipt.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String receiptJson = (String) in.readObject();
        try {
            receipt = receiptJson == null ? null : new JSONObject(receiptJson);
        } catch (JSONException e) {
            throw new InvalidObjectException(e.getMessage());
        }
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getPackage_channel() {
        return package_channel;
    }

    public void setPackage_channel(String package_channel) {
        this.package_channel = package_channel;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getPayExtraParams() {
        return payExtraParams;
    }

    public void setPayExtraParams(String payExtraParams) {
        this.payExtraParams = payExtraParams;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    /**
     * A null input returns null. Any parsing failure is caught and returns a new default instance
     * rather than null, so callers see different results for no input and for bad input.
     */
    public static WalleOrderInfo parseOrderInfo(String callbackJson) {
        if (callbackJson == null) {
            return null;
        }
        try {
            JSONObject info = new JSONObject(callbackJson);
            //首先判断是否有result字段
            if (info.has("result")) {
                JSONObject result = info.optJSONObject("result");
                //判断是否有order订单字段
                if (result != null && result.has("order")) {
                    // If order exists but is not an object, info becomes null, and the first
                    // optString below throws a NullPointerException, which the catch turns into a
                    // default instance.
                    info = result.optJSONObject("order");
                }
            }
            WalleOrderInfo order = new WalleOrderInfo();
            // optString yields an empty string for a missing key, so absent fields stay empty
            // rather than null.
            order.setProductId(info.optString("productId"));
            order.setProductName(info.optString("productName"));
            order.setOrderId(info.optString("orderId"));
            order.setPayload(info.optString("payload"));
            order.setUserId(info.optString("userId"));
            order.setPlayerId(info.optString("playerId"));
            order.setServerId(info.optString("serverId"));
            // optDouble falls back to 0 when the key is missing or not numeric. For example,
            // "amount": 12.5 stores amount 12.5f and amountV2 12.
            order.setAmount((float) info.optDouble("amount", 0.0f));
            order.setChannel(info.optString("channel"));
            return order;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new WalleOrderInfo();
    }

    @Override
    public String toString() {
        // Prints amountV2 under the label amount and leaves out appId and createTime.
        return "WalleOrder{" +
                "productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", orderId='" + orderId + '\'' +
                ", payload='" + payload + '\'' +
                ", userId='" + userId + '\'' +
                ", playerId='" + playerId + '\'' +
                ", serverId='" + serverId + '\'' +
                ", amount=" + amountV2 +
                ", currency='" + currency + '\'' +
                ", transactionId='" + transactionId + '\'' +
                ", receipt=" + receipt +
                ", channel='" + channel + '\'' +
                ", package_channel='" + package_channel + '\'' +
                ", gameId='" + gameId + '\'' +
                ", payExtraParams='" + payExtraParams + '\'' +
                '}';
    }
}
