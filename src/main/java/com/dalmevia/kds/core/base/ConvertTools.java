/*
 * Turns account, order, product and analytics data into org.json objects that are handed back to
 * callers as results. Account and single-order results use a two-level shape: an outer object
 * holds type and result, and result holds code, message and an optional user or order. Order
 * lists, product lists and plain code/message replies are flat. Each method catches exceptions
 * raised while building and returns whatever object it has built so far. One shared instance is
 * obtained through getInstance.
 */
package com.dalmevia.kds.core.base;

import android.text.TextUtils;

import com.dalmevia.kds.core.account.FFUserInfo;
import com.dalmevia.kds.core.config.CPSChannelConfig;
import com.dalmevia.kds.core.payment.FFOrder;
import com.dalmevia.kds.core.payment.FFProduct;
import com.dalmevia.kds.core.social.FFSocialUser;
import com.dalmevia.kds.core.utils.ActivityUtil;
import com.dalmevia.kds.core.utils.AppUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConvertTools {

    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully
     * constructed instance to other threads.
     */
    private static volatile ConvertTools __INSTANCE;

    /**
     * Creates the single instance lazily. The second null check inside the lock stops two threads
     * that both passed the first check from each creating an instance.
     */
    public static ConvertTools getInstance() {
        if (__INSTANCE == null) {
            synchronized (ConvertTools.class) {
                if (__INSTANCE == null) {
                    __INSTANCE = new ConvertTools();
                }
            }
        }
        return __INSTANCE;
    }

    /**
     * Builds {type, result:{code, message, user?}}. The user object is added only when pUserInfo
     * is non-null, so a failure reply carries just type, code and message. Because type and result
     * are attached to metaJson last, any throw while building the user leaves the returned object
     * empty rather than half filled.
     */
    public JSONObject formatUserInfoResult(int type, int code, String message, FFUserInfo pUserInfo) {
        JSONObject metaJson = new JSONObject();
        try {
            JSONObject resultJson = new JSONObject();
            resultJson.put("code", code);
            resultJson.put("message", message);
            if (pUserInfo != null) {
                JSONObject userJson = new JSONObject();
                userJson.put("clientId", pUserInfo.getClientId());
                userJson.put("uId", pUserInfo.getUserId());
                userJson.put("sessionKey", pUserInfo.getSessionKey());
                userJson.put("isNew", pUserInfo.isNew());
                userJson.put("createTime", pUserInfo.getUserIdCreateTs());
                userJson.put("openId", pUserInfo.getOpenId());
                userJson.put("unionId", pUserInfo.getUnionId());

                // Only the binding stored under type 102 is exported. It is placed under the key
                // email, and fullBindInfo records 102 as its type.
                FFSocialUser email = pUserInfo.getBindInfo(102);
                if (email != null) {
                    userJson.put("email", fullBindInfo(email, 102));
                }

                // gameParams is always written, as an empty object when the user has no game
                // parameters, so readers can rely on the key existing.
                JSONObject gameParams = new JSONObject();
                if (pUserInfo.getGameParams() != null) {
                    gameParams.put("host", pUserInfo.getGameParams().getHost());
                    gameParams.put("port", pUserInfo.getGameParams().getPort());
                    gameParams.put("status", pUserInfo.getGameParams().getStatus());
                }
                userJson.put("gameParams", gameParams);

                resultJson.put("user", userJson);
            }
            metaJson.put("type", type);
            metaJson.put("result", resultJson);
        } catch (Throwable t) {

        }
        return metaJson;
    }

    /**
     * Builds a flat analytics event from the event name, the channel, an optional sub channel and
     * then caller pairs matched by index. A caller key equal to one of the fixed keys, such as
     * cps_channel, replaces the fixed value because put overwrites.
     */
    protected JSONObject formatBidata(String eventName, String[] keys, String[] values) {
        JSONObject param = new JSONObject();
        try {
            param.put("cps_eventname", eventName);
            param.put("cps_deviceid", "cps_deviceid");
            param.put("cps_channel", CPSChannelConfig.getInstance().getChannel());

            // sub_channel is left out entirely, rather than written empty, when the media package
            // reports none.
            String subChannel = AppUtil.getMediaPackageSubChannel(ActivityUtil.getInstance().getAct());
            if (!TextUtils.isEmpty(subChannel)) {
                param.put("sub_channel", subChannel);
            }

            // Pairs are read by index over keys.length. For example, keys {"a", "", "b"} with
            // values {"1", "x", null} give a:"1" and b:"", because the empty key is skipped and
            // the null value becomes an empty string. If values is shorter than keys, the
            // out-of-range read throws into the catch, and param keeps only the pairs added before
            // it.
            if (keys != null && values != null) {
                for (int i = 0; i < keys.length; i++) {
                    String key = keys[i];
                    String value = values[i];
                    if (key == null || TextUtils.isEmpty(key)) {
                        continue;
                    }
                    if (TextUtils.isEmpty(value)) {
                        value = "";
                    }
                    param.put(key, value);
                }
            }
        } catch (Throwable t) {
        }
        return param;
    }

    /**
     * Uses the same outer shape as formatUserInfoResult, with the order's fields under
     * result.order. A null pOrderInfo gives a result with only code and message.
     */
    protected JSONObject formatOrder(int type, int code, String message, FFOrder pOrderInfo) {
        JSONObject metaJson = new JSONObject();
        try {
            JSONObject resultJson = new JSONObject();
            resultJson.put("code", code);
            resultJson.put("message", message);
            if (pOrderInfo != null) {
                JSONObject order = new JSONObject();
                order.put("userId", pOrderInfo.getUserId());
                order.put("playerId", pOrderInfo.getPlayerId());
                order.put("serverId", pOrderInfo.getServerId());
                order.put("orderId", pOrderInfo.getOrderId());
                order.put("productId", pOrderInfo.getProductId());
                order.put("productName", pOrderInfo.getProductName());
                order.put("payload", pOrderInfo.getPayload());
                order.put("amount", pOrderInfo.getAmount());
                order.put("currency", pOrderInfo.getCurrency());
                order.put("transactionId", pOrderInfo.getTransactionId());
                order.put("channel", pOrderInfo.getChannel());
                resultJson.put("order", order);
            }
            metaJson.put("type", type);
            metaJson.put("result", resultJson);
        } catch (Throwable throwable) {
        }
        return metaJson;
    }

    /**
     * Uses a flat shape with no type: orders, code and message sit at the top level, and orders is
     * omitted for a null or empty list. A null element throws before code and message are written,
     * so the caught failure returns an empty object.
     */
    protected JSONObject formatOrders(int code, String message, List<FFOrder> pOrders) {
        JSONObject metaJson = new JSONObject();
        try {
            if (pOrders != null && !pOrders.isEmpty()) {
                JSONArray orders = new JSONArray();
                for (FFOrder pOrderInfo : pOrders) {
                    JSONObject order = new JSONObject();
                    order.put("orderId", pOrderInfo.getOrderId());
                    order.put("productId", pOrderInfo.getProductId());
                    order.put("transactionId", pOrderInfo.getTransactionId());
                    order.put("payload", pOrderInfo.getPayload());
                    order.put("currency", pOrderInfo.getCurrency());
                    order.put("amount", pOrderInfo.getAmount());
                    orders.put(order);
                }
                metaJson.put("orders", orders);
            }
            metaJson.put("code", code);
            metaJson.put("message", message);
        } catch (Throwable throwable) {
        }
        return metaJson;
    }

    /**
     * Produces the same {code, message} content as formatMessage, but as a JSONObject that can be
     * embedded in larger results.
     */
    protected JSONObject formatCodeMsg(int code, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("message", message);
        } catch (Throwable throwable) {
        }
        return json;
    }

    /**
     * Returns the string form of the object formatCodeMsg would build, for callers that pass
     * messages as text.
     */
    protected String formatMessage(int code, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("message", message);
        } catch (Throwable throwable) {
        }
        return json.toString();
    }

    /**
     * Copies the social user's public fields. The type argument is stored as given and is not read
     * from pUserinfo.
     */
    private JSONObject fullBindInfo(FFSocialUser pUserinfo, int type) {
        JSONObject json = new JSONObject();
        try {
            json.put("openId", pUserinfo.id);
            json.put("nickname", pUserinfo.name);
            json.put("avatarUrl", pUserinfo.avatar);
            json.put("email", pUserinfo.email);
            json.put("type", type);
            json.put("token", pUserinfo.token);
        } catch (Throwable throwable) {
        }
        return json;
    }

    /**
     * Flat like formatOrders: products is omitted for a null or empty list, and code and message
     * follow. This catch takes Exception only, so an Error raised while building reaches the
     * caller, unlike the other methods here.
     */
    protected JSONObject formatProducts(int code, String message, List<FFProduct> pProducts) {
        JSONObject json = new JSONObject();
        try {
            if (pProducts != null && !pProducts.isEmpty()) {
                JSONArray array = new JSONArray();
                for (FFProduct pProductInfo : pProducts) {
                    JSONObject product = new JSONObject();
                    product.put("productId", pProductInfo.getProductId());
                    product.put("title", pProductInfo.getTitle());
                    product.put("description", pProductInfo.getDescription());
                    product.put("currency", pProductInfo.getCurrency());
                    product.put("price", pProductInfo.getPrice());
                    product.put("amount", pProductInfo.getAmount());
                    array.put(product);
                }
                json.put("products", array);
            }
            json.put("code", code);
            json.put("message", message);
        } catch (Exception e) {
        }
        return json;
    }
}
