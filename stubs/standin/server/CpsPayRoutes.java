/*
 * Stand-in for the game's payment server as the CPS stack calls it (ZWCNServerURLs, payment):
 * order, get_order_status, get_user_all_orders_all_channel and consume. It keeps the orders it
 * made. An order is priced from the server's product table (prices: productId to fen), which its
 * owner fills; another product is refused. Alipay's pay parameter is {"body": order string} (app_id,
 * biz_content with out_trade_no and total_amount, signed); WeChat's are partnerId, prepayId,
 * nonceStr, timestamp and their MD5 sign with the merchant key. An order starts "created"; the
 * payment provider's notification that the user paid (paid, which WeChat's or Alipay's server
 * sends; a test plays it) makes it "verified"; the game's acknowledgement that it delivered the
 * goods (consume) makes it "consumed". get_user_all_orders_all_channel lists the user's verified,
 * unconsumed orders of the role asked for.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CpsPayRoutes {
    /** One order as the server made it; status is created, verified or consumed. */
    public static final class Order {
        public final String orderId = UUID.randomUUID().toString().replace("-", "");
        public final JsonObject request;
        public final long priceFen;
        public final JsonObject payParam = new JsonObject();
        public volatile String status = "created";
        public volatile String transactionId = "";

        Order(JsonObject request, long priceFen) {
            this.request = request;
            this.priceFen = priceFen;
        }

        public String get(String name) {
            return CpsRoutes.str(request, name);
        }
    }

    public final Map<String, Long> prices = new ConcurrentHashMap<>();
    public final Map<String, Order> orders = Collections.synchronizedMap(new LinkedHashMap<>());
    private final String merchantKey = UUID.randomUUID().toString().replace("-", "");

    public static CpsPayRoutes install(GameServer server) {
        CpsPayRoutes routes = new CpsPayRoutes();
        server.route("/payment/api/*/order", routes::order);
        server.route("/payment/api/*/get_order_status", request -> {
            Order order = routes.find(request.json);
            return order == null ? GameServer.result(30003, "no such order") : answer(order.status);
        });
        server.route("/payment/api/*/get_user_all_orders_all_channel", routes::undelivered);
        server.route("/payment/api/*/consume", request -> routes.consume(request.json));
        return routes;
    }

    /** The provider's notification that the order was paid; false when it was not waiting for it. */
    public boolean paid(String orderId) {
        Order order = orders.get(orderId);
        if (order == null || !"created".equals(order.status)) {
            return false;
        }
        order.transactionId = UUID.randomUUID().toString().replace("-", "");
        order.status = "verified";
        return true;
    }

    /** The game's delivery acknowledgement (appId, userId, orderId): a verified order becomes consumed. */
    public JsonObject consume(JsonObject json) {
        Order order = find(json);
        if (order == null) {
            return GameServer.result(30003, "no such order");
        } else if ("created".equals(order.status)) {
            return GameServer.result(30004, "order not paid");
        }
        order.status = "consumed";
        return answer(order.status);
    }

    private JsonObject order(GameServer.Request request) throws Exception {
        JsonObject json = request.json;
        Long price = prices.get(CpsRoutes.str(json, "productId"));
        if (CpsRoutes.str(json, "userId").isEmpty() || CpsRoutes.str(json, "gameUid").isEmpty()) {
            return GameServer.result(30001, "no user or role");
        } else if (price == null) {
            return GameServer.result(30002, "unknown product");
        }
        Order order = new Order(json, price);
        String amount = BigDecimal.valueOf(price, 2).toPlainString();
        if ("alipay".equals(order.get("channel"))) {
            JsonObject biz = new JsonObject();
            biz.addProperty("out_trade_no", order.orderId);
            biz.addProperty("total_amount", amount);
            biz.addProperty("subject", order.get("productId"));
            String unsigned = "app_id=" + enc(order.get("appId")) + "&biz_content=" + enc(biz.toString())
                    + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=HMAC-SHA256";
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(merchantKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String sign = Base64.getEncoder().encodeToString(mac.doFinal(unsigned.getBytes(StandardCharsets.UTF_8)));
            order.payParam.addProperty("body", unsigned + "&sign=" + enc(sign));
        } else {
            Map<String, String> pay = new LinkedHashMap<>();
            pay.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            pay.put("package", "Sign=WXPay");
            pay.put("partnerid", "mch" + order.get("appId"));
            pay.put("prepayid", "wx" + order.orderId);
            pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            StringBuilder signed = new StringBuilder();
            pay.forEach((k, v) -> signed.append(k).append('=').append(v).append('&'));
            byte[] md5 = MessageDigest.getInstance("MD5").digest((signed + "key=" + merchantKey).getBytes(StandardCharsets.UTF_8));
            order.payParam.addProperty("partnerId", pay.get("partnerid"));
            order.payParam.addProperty("prepayId", pay.get("prepayid"));
            order.payParam.addProperty("nonceStr", pay.get("noncestr"));
            order.payParam.addProperty("timestamp", pay.get("timestamp"));
            order.payParam.addProperty("sign", String.format("%032X", new java.math.BigInteger(1, md5)));
        }
        orders.put(order.orderId, order);
        JsonObject data = new JsonObject();
        data.addProperty("orderId", order.orderId);
        data.add("payParam", order.payParam);
        return answer(data);
    }

    private JsonObject undelivered(GameServer.Request request) {
        JsonArray list = new JsonArray();
        List<Order> all;
        synchronized (orders) {
            all = new ArrayList<>(orders.values());
        }
        for (Order order : all) {
            if (order.get("userId").equals(CpsRoutes.str(request.json, "userId"))
                    && order.get("gameUid").equals(CpsRoutes.str(request.json, "roleId")) && "verified".equals(order.status)) {
                JsonObject item = new JsonObject();
                for (String name : new String[]{"appId", "channel", "packageChannel", "productId", "developerPayload"}) {
                    item.addProperty(name, order.get(name));
                }
                item.addProperty("orderId", order.orderId);
                item.addProperty("paidAmount", BigDecimal.valueOf(order.priceFen, 2).toPlainString());
                item.addProperty("paidCurrency", order.get("orderCurrency"));
                item.addProperty("transactionId", order.transactionId);
                list.add(item);
            }
        }
        return answer(list);
    }

    private Order find(JsonObject json) {
        Order order = orders.get(CpsRoutes.str(json, "orderId"));
        return order != null && order.get("userId").equals(CpsRoutes.str(json, "userId")) ? order : null;
    }

    private static JsonObject answer(Object data) {
        JsonObject answer = GameServer.result(0, "success");
        answer.addProperty("msg", "success");
        if (data instanceof JsonElement) {
            answer.add("data", (JsonElement) data);
        } else {
            answer.addProperty("data", String.valueOf(data));
        }
        return answer;
    }

    private static String enc(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }
}
