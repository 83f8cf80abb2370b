/*
 * Turns SDK callbacks into string messages for the Unity object named CPSSDKCallback. The
 * anonymous CpsSDKListener and the history-orders listener each take a callback's arguments and
 * shape them into a payload. Most payloads are built with format helpers inherited from
 * ConvertTools, serialized to JSON text and passed to the single static sendMessageToUnity, which
 * names the Unity method to call. Login callbacks also feed StatisticsPluginBridge with register
 * or login events. The only shared state is the set of constant method names and type codes, which
 * must match what the Unity side expects.
 */
package com.dalmevia.kds.unity;

import com.dalmevia.kds.core.CpsSDKListener;
import com.dalmevia.kds.core.FFType;
import com.dalmevia.kds.core.account.FFUserInfo;
import com.dalmevia.kds.core.base.ConvertTools;
import com.dalmevia.kds.core.bridges.StatisticsPluginBridge;
import com.dalmevia.kds.core.listener.OnHistoryOrdersListener;
import com.dalmevia.kds.core.payment.FFOrder;
import com.dalmevia.kds.core.payment.FFProduct;
import com.dalmevia.kds.core.utils.LogUtil;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONObject;

/**
 * SDK 回调需要发送到 Unity 中的消息管理类。
 */
public class UnityMessage extends ConvertTools {

    /**
     * Log tag shared by every callback below and by sendMessageToUnity.
     */
    private static final String TAG = "UnityMessage";

    // 与 Unity 端 CPSSDKCallback 对象中的函数名一致。
    private static final String AIHELP_MSG_COUNT_CALLBACK = "AIHelpMsgCountCallback";
    private static final String REVIEW_CALLBACK = "ReviewCallback";
    private static final String PURCHASED_CALLBACK = "PurchasedCallback";
    private static final String BIREPORT_CALLBACK = "BireportCallback";
    private static final String HISTORY_ORDERS_CALLBACK = "HistoryOrdersCallback";
    /**
     * These four names are public so other classes can pass them to sendMessageToUnity; renaming
     * one means renaming the matching Unity-side method too.
     */
    public static final String PASSPORT_INIT_CALLBACK = "PassportInitCallback";
    public static final String PASSPORT_CALLBACK = "PassportCallback";
    public static final String PAYMENT_CALLBACK = "PaymentCallback";
    public static final String PRODUCTS_CALLBACK = "ProductsCallback";
    private static final String GDPR_CALLBACK = "GdprCallback";

    /**
     * Account operation codes passed to formatUserInfoResult, so the one PassportCallback method
     * can tell which operation finished; 4 is not used in this class.
     */
    private static final int TYPE_LOGIN = 0;
    private static final int TYPE_RESET = 1;
    private static final int TYPE_SWITCH_ACCOUNT = 2;
    private static final int TYPE_BIND = 3;
    private static final int TYPE_UNBIND = 5;

    /**
     * Payment codes are separate from the account codes above; purchases and repairs both go to
     * PaymentCallback, so this number is the only thing in the call that tells them apart.
     */
    private static final int TYPE_PAYMENT = 0;
    private static final int TYPE_REPAIR = 1;

    /**
     * CpsSDKListener 实例，回调时转发到 Unity 对应方法中。
     */
    public final CpsSDKListener mSDKListener = new CpsSDKListener() {

        @Override
        public void OnReportPayment(String cps_state, String cps_source, String cps_action,
                                    String cps_code, String cps_msg, String cps_userId, String cps_clientUuid,
                                    String cps_product_id, String cps_product_price, String cps_product_currency,
                                    String cps_orderid, String cps_trascationid, String cps_payload,
                                    String cps_quantity, String cps_sdk_version) {
            LogUtil.d(TAG, "OnReportPayment(...) called");

            // keys and params are paired by index, so keys[i] labels params[i]; for example
            // keys[7] "cps_product_id" pairs with params[7] cps_product_id, and a new field must
            // go in at the same position in both arrays.
            String event = "cps_payment";
            String[] keys = {
                    "cps_state", "cps_source", "cps_action", "cps_code", "cps_msg", "cps_userId",
                    "cps_clientUuid", "cps_product_id", "cps_product_price", "cps_product_currency",
                    "cps_orderid", "cps_trascationid", "cps_payload", "cps_quantity", "cps_sdk_version",
            };
            // 用户 ID 与客户端 UUID 以键名占位，不上报实际值
            String[] params = {
                    cps_state, cps_source, cps_action, cps_code, cps_msg, "cps_userId",
                    "cps_clientUuid", cps_product_id, cps_product_price, cps_product_currency,
                    cps_orderid, cps_trascationid, cps_payload, cps_quantity, cps_sdk_version
            };
            // All four report methods send to BireportCallback, so Unity can tell them apart only
            // by the event name given here, such as "cps_payment".
            JSONObject json = formatBidata(event, keys, params);

            sendMessageToUnity(BIREPORT_CALLBACK, json.toString());
        }

        @Override
        public void OnReportPassport(String cps_state, String cps_sub_event, String cps_source,
                                     String cps_action, String cps_code, String cps_msg, String cps_userId,
                                     String cps_clientuuid, String cps_sdk_version) {
            LogUtil.d(TAG, "OnReportPassport(...) called");

            String event = "cps_passport";
            String[] keys = {
                    "cps_state", "cps_sub_event", "cps_source", "cps_action", "cps_code",
                    "cps_msg", "cps_userId", "cps_clientuuid", "cps_sdk_version"
            };
            // 用户 ID 与客户端 UUID 以键名占位，不上报实际值
            String[] params = {
                    cps_state, cps_sub_event, cps_source, cps_action, cps_code, cps_msg,
                    "cps_userId", "cps_clientuuid", cps_sdk_version
            };
            // Nine keys and nine values; the placeholder strings sit at indices 6 and 7, matching
            // "cps_userId" and "cps_clientuuid".
            JSONObject json = formatBidata(event, keys, params);

            sendMessageToUnity(BIREPORT_CALLBACK, json.toString());
        }

        @Override
        public void OnReportApiCost(String cps_url, String cps_httpstatus, String cps_ret_code,
                                    String cps_ret_msg, String cps_cost, String cps_sdk_version) {
            LogUtil.d(TAG, "OnReportApiCost(...) called");

            String event = "cps_apicost";
            String[] keys = {
                    "cps_url", "cps_httpstatus", "cps_ret_code", "cps_ret_msg", "cps_cost",
                    "cps_sdk_version"
            };
            String[] params = {
                    cps_url, cps_httpstatus, cps_ret_code, cps_ret_msg, cps_cost, cps_sdk_version
            };
            // Six keys and six values, all passed through unchanged.
            JSONObject json = formatBidata(event, keys, params);

            sendMessageToUnity(BIREPORT_CALLBACK, json.toString());
        }

        @Override
        public void OnReportProducts(String cps_source, String cps_code, String cps_msg,
                                     String cps_sdk_version) {
            LogUtil.d(TAG, "OnReportProducts(...) called");

            String event = "cps_products";
            String[] keys = {
                    "cps_source", "cps_code", "cps_msg", "cps_sdk_version"
            };
            String[] params = {
                    cps_source, cps_code, cps_msg, cps_sdk_version
            };
            // Four keys and four values, with the event name "cps_products" as the only marker in
            // the shared BI callback.
            JSONObject json = formatBidata(event, keys, params);

            sendMessageToUnity(BIREPORT_CALLBACK, json.toString());
        }

        @Override
        public void OnReportAds(String adsJson) {
            LogUtil.d(TAG, "OnReportAds(...) called with jsonStr:" + adsJson);

            // The ads JSON string is forwarded as is, without the event wrapping the other reports
            // get, so its shape is whatever the SDK supplies.
            sendMessageToUnity(BIREPORT_CALLBACK, adsJson);
        }

        @Override
        public void onHeartCallback(int code, String message) {
            LogUtil.d(TAG, "onHeartCallback(...) called with code:" + code + " , message:" + message);

            // These three code-and-message callbacks use the same formatCodeMsg shape but write
            // their Unity method names as literals, not constants.
            sendMessageToUnity("HeartCallback", formatCodeMsg(code, message).toString());
        }

        @Override
        public void onAntiaddictCheckCallback(int code, String message) {
            LogUtil.d(TAG, "onAntiaddictCheckCallback(...) called with code:" + code + " , message:" + message);

            sendMessageToUnity("VerifyUserCallback", formatCodeMsg(code, message).toString());
        }

        @Override
        public void onPayCheckCallback(int code, String message) {
            LogUtil.d(TAG, "onPayCheckCallback(...) called with code:" + code + " , message:" + message);

            sendMessageToUnity("OnPayCheckCallback", formatCodeMsg(code, message).toString());
        }

        @Override
        public void onLocalizedProducts(int code, String message, List<FFProduct> list) {
            LogUtil.d(TAG, "onLocalizedProducts(...) called with code:" + code + " , message:" + message);

            // The product list goes through formatProducts together with the code and message, so
            // Unity gets status and products in one JSON object.
            JSONObject json = formatProducts(code, message, list);
            sendMessageToUnity(PRODUCTS_CALLBACK, json.toString());
        }

        @Override
        public void onPayFinish(int code, String message, FFOrder order) {
            LogUtil.d(TAG, "onPayFinish(...) called with code:" + code + " , message:" + message);

            // TYPE_PAYMENT (0) marks this PaymentCallback message as a normal purchase rather than
            // a repair.
            JSONObject json = formatOrder(TYPE_PAYMENT, code, message, order);
            sendMessageToUnity(PAYMENT_CALLBACK, json.toString());
        }

        @Override
        public void onPurchasedFinish(FFOrder order) {
            LogUtil.d(TAG, "onPurchasedFinish(...) called");

            // Built field by field instead of with formatOrder; if order is null, the first getter
            // throws inside the try, the catch swallows it and "{}" is sent, and if a later put
            // fails, only the fields added before it are sent.
            JSONObject json = new JSONObject();
            try {
                json.put("userId", order.getUserId());
                json.put("playerId", order.getPlayerId());
                json.put("serverId", order.getServerId());
                json.put("orderId", order.getOrderId());
                json.put("productId", order.getProductId());
                json.put("productName", order.getProductName());
                json.put("payload", order.getPayload());
                json.put("amount", order.getAmount());
                json.put("currency", order.getCurrency());
                json.put("transactionId", order.getTransactionId());
            } catch (Exception e) {
            }
            sendMessageToUnity(PURCHASED_CALLBACK, json.toString());
        }

        @Override
        public void onRepairOrder(int code, String message, FFOrder order) {
            LogUtil.d(TAG, "onRepairOrder(...) called with code:" + code + " , message:" + message);

            // Same callback and formatter as onPayFinish; only TYPE_REPAIR (1) marks this as a
            // repaired order.
            JSONObject json = formatOrder(TYPE_REPAIR, code, message, order);
            sendMessageToUnity(PAYMENT_CALLBACK, json.toString());
        }

        @Override
        public void onSDKInitFinish(int code, String message) {
            LogUtil.d(TAG, "onSDKInitFinish(...) called with code:" + code + " , message:" + message);

            // formatMessage already returns a String, so unlike the JSON-based callbacks there is
            // no toString call here.
            sendMessageToUnity(PASSPORT_INIT_CALLBACK, formatMessage(code, message));
        }

        @Override
        public void onLoginFinish(int code, String message, FFUserInfo userInfo) {
            LogUtil.d(TAG, "onLoginFinish(...) called with code:" + code + " , message:" + message
                    + " , userInfo:" + userInfo);

            // The Unity message goes out before the statistics calls, so an exception in the
            // statistics step cannot stop Unity from receiving the login result.
            JSONObject json = formatUserInfoResult(TYPE_LOGIN, code, message, userInfo);
            sendMessageToUnity(PASSPORT_CALLBACK, json.toString());

            // 登录与注册统计
            if(userInfo != null) {
                int loginType = userInfo.getLoginType();

                // These five login type codes count as third-platform, and their statistics label
                // comes from FFType.FFPlugin.getName(loginType) rather than a fixed string.
                boolean isThirdPlatform = loginType == FFType.TYPE_WECHAT ||
                        loginType == FFType.TYPE_QQ ||
                        loginType == FFType.TYPE_ONE_KEY_LOGIN ||
                        loginType == FFType.TYPE_DOUYIN ||
                        loginType == FFType.TYPE_DOUXIAO;

                // isNew chooses register over login; for example, a new user with loginType 17
                // records register(FFType.FFPlugin.getName(17), userId).
                if(userInfo.isNew()) {
                    if(isThirdPlatform) {
                        StatisticsPluginBridge.getInstance().register(FFType.FFPlugin.getName(loginType), userInfo.getUserId());
                    } else {
                        // Among the other types, only 101 is labelled "Phone"; any other value,
                        // such as 5, falls back to "Session".
                        if(loginType == FFType.TYPE_PHONE) {
                            StatisticsPluginBridge.getInstance().register("Phone", userInfo.getUserId());
                        } else {
                            StatisticsPluginBridge.getInstance().register("Session", userInfo.getUserId());
                        }
                    }
                } else {
                    if(isThirdPlatform) {
                        StatisticsPluginBridge.getInstance().login(FFType.FFPlugin.getName(loginType), userInfo.getUserId());
                    } else {
                        // Same labelling as the register branch: a returning user with loginType
                        // 101 records login("Phone", userId), and one with loginType 3 records
                        // login("Session", userId).
                        if(loginType == FFType.TYPE_PHONE) {
                            StatisticsPluginBridge.getInstance().login("Phone", userInfo.getUserId());
                        } else {
                            StatisticsPluginBridge.getInstance().login("Session", userInfo.getUserId());
                        }
                    }
                }
            }
        }

        @Override
        public void onResetFinish(int code, String message, FFUserInfo userInfo) {
            // Logged at warning level, unlike the other account callbacks, which log at debug.
            LogUtil.w(TAG, "onResetFinish(...) called with code:" + code + " , message:" + message);

            JSONObject json = formatUserInfoResult(TYPE_RESET, code, message, userInfo);
            sendMessageToUnity(PASSPORT_CALLBACK, json.toString());
        }

        @Override
        public void onSwitchAccountFinish(int code, String message, FFUserInfo userInfo) {
            LogUtil.d(TAG, "onSwitchAccountFinish(...) called with code:" + code + " , message:" + message);

            JSONObject json = formatUserInfoResult(TYPE_SWITCH_ACCOUNT, code, message, userInfo);
            sendMessageToUnity(PASSPORT_CALLBACK, json.toString());
        }

        @Override
        public void onBindFinish(int code, String message, FFUserInfo userInfo) {
            LogUtil.d(TAG, "onBindFinish(...) called with code:" + code + " , message:" + message);

            JSONObject json = formatUserInfoResult(TYPE_BIND, code, message, userInfo);
            sendMessageToUnity(PASSPORT_CALLBACK, json.toString());
        }

        @Override
        public void onUnbindFinish(int code, String message, FFUserInfo userInfo) {
            LogUtil.d(TAG, "onUnbindFinish(...) called with code:" + code + " , message:" + message);

            // TYPE_UNBIND is 5, so Unity must check for 5 here, not 4.
            JSONObject json = formatUserInfoResult(TYPE_UNBIND, code, message, userInfo);
            sendMessageToUnity(PASSPORT_CALLBACK, json.toString());
        }

        @Override
        public void OnGdprAgreeHandler(boolean isAgree) {
            LogUtil.d(TAG, "OnGdprAgreeHandler(...) called with agreed:" + isAgree);
            // Sent as "true" or "false" via String.valueOf, while the review and reward callbacks
            // encode booleans as "1" or "0"; each Unity handler has to parse its own format.
            sendMessageToUnity(GDPR_CALLBACK, String.valueOf(isAgree));
        }

        @Override
        public void OnReviewCompleteListener(boolean isSuccessful) {
            LogUtil.d(TAG, "OnReviewCompleteListener(...) called with isSuccessful:" + isSuccessful);
            sendMessageToUnity(REVIEW_CALLBACK, isSuccessful ? "1" : "0");
        }

        @Override
        public void InterstitialFullClose() {
            LogUtil.d(TAG, "InterstitialFullClose() called");
            // Ad events carry no data, so an empty string is sent and only the method name matters
            // to Unity.
            sendMessageToUnity("onInterstitialFullClose", "");
        }

        @Override
        public void RewardClose(boolean isFinish) {
            LogUtil.d(TAG, "RewardClose(...) called with isReward:" + isFinish);
            // isFinish is encoded as "1" for true and "0" for false.
            sendMessageToUnity("onRewardClose", isFinish ? "1" : "0");
        }

        @Override
        public void InterstitialClose() {
            LogUtil.d(TAG, "InterstitialClose() called");
            sendMessageToUnity("onInterstitialClose", "");
        }

        @Override
        public void SplashClose() {
            LogUtil.d(TAG, "SplashClose() called");
            sendMessageToUnity("onSplashClose", "");
        }

        @Override
        public void onAdLoadSuccess() {
            LogUtil.d(TAG, "onAdLoadSuccess() called");
            sendMessageToUnity("onAdLoadSuccess", "");
        }

        @Override
        public void onUnreadMessageCallback(int unreadMessageCount) {
            LogUtil.d(TAG, "onUnreadMessageCallback(...) called with msgCount:" + unreadMessageCount);
            // The count is sent as decimal text; for example, 3 unread messages become "3".
            sendMessageToUnity(AIHELP_MSG_COUNT_CALLBACK, "" + unreadMessageCount);
        }
    };

    /**
     * This listener is not part of CpsSDKListener; CpsUnityBridge.queryHistoryOrders hands it to
     * the history-orders query.
     */
    protected final OnHistoryOrdersListener mHistoryOrdersListener = new OnHistoryOrdersListener() {
        @Override
        public void onHistoryOrders(int code, String message, List<FFOrder> list) {
            LogUtil.d(TAG, "OnHistoryOrdersListener.onHistoryOrders(...) called with code:" + code + " , message:" + message);

            // The order list goes through formatOrders with the code and message, and the result
            // is sent as one JSON string to HistoryOrdersCallback.
            JSONObject json = formatOrders(code, message, list);
            sendMessageToUnity(HISTORY_ORDERS_CALLBACK, json.toString());
        }
    };

    /**
     * 发送字符消息到 Unity 对应函数
     * @param functionName  函数名，即 Unity 端 CPSSDKCallback 对象上的函数名。
     * @param message   要发送的消息
     */
    public static void sendMessageToUnity(String functionName, String message) {
        LogUtil.d(TAG, "sendMessageToUnity#" + functionName + " with:" + message);
        // The Unity object name is fixed, so every message from this class goes to the same object
        // and only functionName picks the method; the message is always passed as one string
        // argument.
        UnityPlayer.UnitySendMessage("CPSSDKCallback", functionName, message);
    }
}
