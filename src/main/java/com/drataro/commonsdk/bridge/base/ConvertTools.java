/*
 * Builds the JSON payloads the bridge returns to the game for login, product, order, game-request
 * and analytics results. Every method starts from an empty org.json object and fills fixed keys in
 * a fixed order. Each method catches the checked JSONException itself and returns whatever it had
 * built by then. Typed results share one envelope, {"type", "result":{"code", "message",
 * payload}}, and the payload key ("user" or "order") is left out when its source object is null.
 * The user formatter is static; the other formatters need an instance from getInstance or a
 * subclass.
 */
package com.drataro.commonsdk.bridge.base;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.drataro.commonsdk.bean.WalleOrderInfo;
import com.drataro.commonsdk.bean.WallePayInfo;
import com.drataro.commonsdk.bean.WalleUserData;
import com.drataro.commonsdk.bean.WalleUserInfo;
import com.drataro.commonsdk.data.WalleAppData;
import com.drataro.commonsdk.utils.AppUtils;
import com.drataro.commonsdk.utils.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConvertTools {
    /**
     * Created lazily on the first getInstance call; ConvertTools has no other state, so the
     * instance only serves to reach the non-static formatters.
     */
    private static ConvertTools _INSTANCE;

    public static ConvertTools getInstance() {
        if (_INSTANCE == null) {
            _INSTANCE = new ConvertTools();
        }
        return _INSTANCE;
    }

    /**
     * With a null walleUserInfo the result holds only code and message and has no "user" key.
     */
    public static JSONObject formatUserInfoResult(int type, int code, String message, WalleUserInfo walleUserInfo) {

        JSONObject root = new JSONObject();
        try {
            JSONObject result = new JSONObject();
            JSONObject userJson = new JSONObject();

            if (walleUserInfo != null) {
                userJson.put("appId", walleUserInfo.getAppId());
                userJson.put("deviceUuid", walleUserInfo.getDeviceUuid());
                userJson.put("userId", walleUserInfo.getUserId());
                userJson.put("sessionKey", walleUserInfo.getSessionKey());
                userJson.put("sessionKeyTimeout", walleUserInfo.getSessionKeyTimeout());
                userJson.put("firstLoginFlag", walleUserInfo.isFirstLoginFlag());
                userJson.put("firstLoginTime", walleUserInfo.getFirstLoginTime());
                userJson.put("type", walleUserInfo.getLoginType());
                userJson.put("gameType", walleUserInfo.getGameType());
                JSONArray socialBindUserArray;
                try {
                    List<WalleUserData> bindDataList = walleUserInfo.getBindDataList();
                    // Gson writes the bind list as JSON text, which org.json re-parses into a
                    // JSONArray; a null list becomes the text "null", which JSONArray rejects, so
                    // it falls into the catch below.
                    socialBindUserArray = new JSONArray(new Gson().toJson(bindDataList));
                } catch (JSONException e) {
                    Logger.e("bindDataList转换异常，这会导致获取当前账号所绑定的三方平台数据失败: " + e);
                    socialBindUserArray = null;
                }
                // org.json drops a key whose value is null, so after a failed conversion the user
                // object has no "socialUsers" entry at all rather than an empty array.
                userJson.put("socialUsers", socialBindUserArray);
                result.put("user", userJson);
            }

            result.put("code", code);
            result.put("message", message);
            // root is filled only after user and result are complete, so an exception raised while
            // building them leaves root empty instead of half-filled.
            root.put("type", type);
            root.put("result", result);
        } catch (JSONException e) {
            Logger.e("formatUserInfoResult解析异常：" + e);
        }

        return root;
    }

    /**
     * itemSet and valueSet are paired by index, so valueSet must be at least as long as itemSet; a
     * shorter one throws ArrayIndexOutOfBoundsException, which the JSONException handler does not
     * catch.
     */
    protected JSONObject formatBiData(String eventName, String[] itemSet, String[] valueSet) {
        JSONObject rootJson = new JSONObject();
        try {
            rootJson.put("cps_eventname", eventName);
            rootJson.put("cps_deviceid", "cps_deviceid");
            rootJson.put("cps_channel", WalleAppData.getInstance().getChannel());
            rootJson.put("sub_channel", WalleAppData.getSubChannel(AppUtils.getApp()));

            for (int i = 0; i < itemSet.length; i++) {
                String keyItem = itemSet[i];
                String valueItem = valueSet[i];
                // Null or empty values become "" so every listed key is present; e.g. itemSet
                // {"level","vip"} with valueSet {"12", null} adds level "12" and vip "". An item
                // key equal to one of the four fixed keys overwrites that key.
                rootJson.put(keyItem, TextUtils.isEmpty(valueItem) ? "" : valueItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rootJson;
    }

    /**
     * 商品信息回调
     */
    public JSONObject createLocalizedProductsDetailsForCallback(int code, String message, List<WallePayInfo> productDetails) {
        JSONObject root = new JSONObject();
        try {
            root.put("code", code);
            root.put("message", message);
            // With a null or empty list the result carries only code and message, with no
            // "products" key.
            if (productDetails != null && !productDetails.isEmpty()) {
                JSONArray productsArray = new JSONArray();
                for (WallePayInfo product : productDetails) {
                    JSONObject productJSON = new JSONObject();
                    productJSON.put("productId", product.getProductId());
                    productJSON.put("title", product.getProductName());
                    productJSON.put("description", product.getProductDesc());
                    productJSON.put("currency", product.getCurrency());
                    productJSON.put("price", product.getProductPrice());
                    // amount is the literal string "0" for every product, whatever its price.
                    productJSON.put("amount", "0");
                    productsArray.put(productJSON);
                }
                // products is attached only after the loop, so if an element throws (for example a
                // null entry) the Throwable catch swallows it and the caller gets code and message
                // with no partial list.
                root.put("products", productsArray);
            }
        } catch (Throwable t) {

        }
        return root;
    }

    /**
     * 订单消息格式化
     *
     * @param type          0支付，1补单
     * @param code          结果码
     * @param message       结果消息
     * @param walleOrderInfo 订单信息
     * @return Json对象
     */
    public JSONObject formatOrder(int type, int code, String message, WalleOrderInfo walleOrderInfo) {
        // Uses the same envelope as formatUserInfoResult, and jsonData is likewise filled last, so
        // a failure while building the order yields an empty object.
        JSONObject jsonData = new JSONObject();
        try {
            JSONObject jsonResult = new JSONObject();
            if (walleOrderInfo != null) {
                JSONObject jsonOrder = new JSONObject();
                jsonOrder.put("userId", walleOrderInfo.getUserId());
                jsonOrder.put("playerId", walleOrderInfo.getPlayerId());
                jsonOrder.put("serverId", walleOrderInfo.getServerId());
                jsonOrder.put("orderId", walleOrderInfo.getOrderId());
                jsonOrder.put("productId", walleOrderInfo.getProductId());
                jsonOrder.put("productName", walleOrderInfo.getProductName());
                jsonOrder.put("payload", walleOrderInfo.getPayload());
                jsonOrder.put("amount", walleOrderInfo.getAmount());
                jsonOrder.put("currency", walleOrderInfo.getCurrency());
                jsonOrder.put("transactionId", walleOrderInfo.getTransactionId());
                jsonOrder.put("channel", walleOrderInfo.getChannel());
                jsonResult.put("order", jsonOrder);
            }
            jsonResult.put("code", code);
            jsonResult.put("message", message);
            jsonData.put("type", type);
            jsonData.put("result", jsonResult);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonData;
    }

    /**
     * Builds the same content that formatMessage returns as a string; the return in the catch
     * hands back the same object the normal path would.
     */
    public JSONObject formatCodeMsg(int code, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("message", message);
        } catch (JSONException e) {
            return json;
        }
        return json;
    }
    /**
     * 游戏请求消息格式化
     * @param code          结果码
     * @param message       结果消息
     * @param requestId     请求id
     * @param recipients    接收者列表
     * @return Json字符串
     */
    public String formatGameRequestMessage(int code, String message, String requestId, List<String> recipients) {
        JSONObject jsonData = new JSONObject();
        try {
            // recipients and requestId are added only when non-empty, so the receiving handler
            // must treat both keys as optional, while code and message are written in every case.
            if (recipients != null && recipients.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (String recipient : recipients) {
                    jsonArray.put(recipient);
                }
                jsonData.put("recipients", jsonArray);
            }
            if (!TextUtils.isEmpty(requestId)) {
                jsonData.put("requestId", requestId);
            }
            jsonData.put("code", code);
            jsonData.put("message", message);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonData.toString();
    }
    /**
     * 格式化code和message
     * @param code          结果码
     * @param message       结果消息
     * @return Json字符串
     */
    public String formatMessage(int code, String message) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("code", code);
            jsonData.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonData.toString();
    }
}
