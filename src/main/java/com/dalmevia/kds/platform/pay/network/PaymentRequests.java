/*
 * Builds small JSON bodies that name the game, the user and either an order or a role, and posts
 * them to server endpoints whose URLs are resolved from the current activity. Both methods block
 * the caller until OkHttpUtils.syncPostRequest returns, and they hand back the raw response string
 * without parsing it.
 */
package com.dalmevia.kds.platform.pay.network;

import com.dalmevia.kds.core.ZWCNServerURLs;
import com.dalmevia.kds.core.config.CPSChannelConfig;
import com.dalmevia.kds.core.utils.ActivityUtil;
import com.dalmevia.kds.core.utils.LogUtil;
import com.dalmevia.kds.core.utils.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PaymentRequests {

    private static final String TAG = "PaymentRequests";

    /**
     * Asks the payment status endpoint about one order; appId is read from the CPSChannelConfig
     * singleton, so that config must already be loaded.
     */
    public static String queryTheOrderStatus(String userId, String orderId) {
        LogUtil.d(TAG, "queryTheOrderStatus(...) called");
        //构建json数据
        Map<String, Object> jsonParam = new HashMap<>();
        jsonParam.put("appId", CPSChannelConfig.getInstance().getGameId());
        jsonParam.put("userId", userId);
        jsonParam.put("orderId", orderId);
        JSONObject postJsonData = OkHttpUtils.getPostJsonData(jsonParam);

        String payCallbackUrl = ZWCNServerURLs.getPaymentCallbackUrl(ActivityUtil.getInstance().getAct());
        return OkHttpUtils.syncPostRequest(payCallbackUrl, postJsonData);
    }


    /**
     * Lists the orders that the server has verified but not yet consumed for this user; the
     * playerId argument is sent under the key roleId.
     */
    public static String queryAllVerifiedButNotConsumedOrders(String userId, String playerId) {

        LogUtil.d(TAG, "queryAllVerifiedButNotConsumedOrders(...) called");
        //构建json数据
        Map<String, Object> jsonParam = new HashMap<>();
        jsonParam.put("appId", CPSChannelConfig.getInstance().getGameId());
        jsonParam.put("userId", userId);
        jsonParam.put("roleId", playerId);
        JSONObject data = OkHttpUtils.getPostJsonData(jsonParam);

        String notConsumedOrdersUrl = ZWCNServerURLs.getAllVerifiedButNotConsumedOrdersUrl(ActivityUtil.getInstance().getAct());
        return OkHttpUtils.syncPostRequest(notConsumedOrdersUrl, data);
    }

}
