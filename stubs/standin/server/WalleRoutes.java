/*
 * Stand-in for the Walle passport, payment and tracking servers: the paths that
 * com.drataro.core.utils.ApiConfig and HttpUtils build, answered on the GameServer. Accounts are
 * kept per login type and device (a channel login's token stands for that device's account),
 * sessions per session key, orders per order id, all in memory, so later answers follow from
 * earlier requests. Billing answers unpaid: an order is paid only once a receipt reaches
 * callback_order (the client's validation) or a test calls markPaid. Tracking events (signed
 * through HttpUtils or unsigned from WalleBIManager) are kept in the order they came.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.CRC32;

public class WalleRoutes {

    public static final class Account {
        public final long userId;
        public final String loginType;
        public final String loginTypeNumber;
        public final long firstLoginTime = System.currentTimeMillis() / 1000;
        public final List<String[]> binds = Collections.synchronizedList(new ArrayList<>()); // {name, number}
        public volatile boolean realNamed;
        public volatile int logins;
        public volatile int sessionChecks;

        Account(long userId, String loginType, String loginTypeNumber) {
            this.userId = userId;
            this.loginType = loginType;
            this.loginTypeNumber = loginTypeNumber;
        }
    }

    public static final class Order {
        public final String orderId;
        public final JsonObject request;
        public volatile String status = "pending";

        Order(String orderId, JsonObject request) {
            this.orderId = orderId;
            this.request = request;
        }
    }

    public static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public static final Map<String, Account> sessions = new ConcurrentHashMap<>();
    public static final Map<String, Order> orders = new ConcurrentHashMap<>();
    public static final List<JsonObject> events = Collections.synchronizedList(new ArrayList<>());
    private static final AtomicLong nextUserId = new AtomicLong(100000);

    public static void install(GameServer server) {
        server.route("/passport/*/login", WalleRoutes::login)
                .route("/passport/*/session_check", WalleRoutes::sessionCheck)
                .route("/passport/*/funtap/save", WalleRoutes::saveRole)
                .route("/passport/*/channelUser/save", WalleRoutes::bindChannel)
                .route("/passport/*/guest_login_not_bind", WalleRoutes::login)
                .route("/passport/*/auth_login", WalleRoutes::login)
                .route("/passport/*/send_captcha", r -> GameServer.ok(null))
                .route("/passport/addiction/*/authenticationCheck", WalleRoutes::realName)
                .route("/payment/*/create_order/*", WalleRoutes::createOrder)
                .route("/payment/*/check_order_status", WalleRoutes::checkOrder)
                .route("/payment/*/callback_order/*/*/frontend", WalleRoutes::callbackOrder)
                .route("/payment/*/get_user_all_orders_no_role", WalleRoutes::userOrders)
                .route("/payment/*/get_orders", WalleRoutes::pollOrders)
                .openRoute("/tracking/*/client/activate", WalleRoutes::track);
    }

    /** What a store reports after the player paid: the order becomes paid. */
    public static void markPaid(String orderId) {
        orders.get(orderId).status = "paid";
    }

    private static JsonObject login(GameServer.Request r) {
        // a channel login names its type; a guest login (AccountType.TYPE_GUEST) does not
        String number = r.json.has("type") ? str(r.json, "type") : "1";
        String device = str(r.json, "deviceUuid");
        Account account = accounts.computeIfAbsent(number + ":" + device,
                k -> new Account(nextUserId.incrementAndGet(), str(r.json, "loginType"), number));
        if ("1".equals(str(r.json, "bindFlag")) && account.binds.stream().noneMatch(b -> b[1].equals(number))) {
            account.binds.add(new String[]{str(r.json, "loginType"), number});
        }
        return GameServer.ok(loginData(r, account));
    }

    private static JsonObject sessionCheck(GameServer.Request r) {
        Account account = sessions.remove(str(r.json, "sessionKey"));
        if (account == null) {
            return GameServer.result(20014, "session expired");
        }
        account.sessionChecks++;
        return GameServer.ok(loginData(r, account));
    }

    private static JsonObject loginData(GameServer.Request r, Account account) {
        String sessionKey = UUID.randomUUID().toString();
        sessions.put(sessionKey, account);
        account.logins++;
        JsonObject data = new JsonObject();
        data.addProperty("projectId", Integer.parseInt(str(r.json, "projectId")));
        data.addProperty("appId", Long.parseLong(str(r.json, "appId")));
        data.addProperty("userId", account.userId);
        data.addProperty("openId", "open" + account.userId);
        data.addProperty("unionId", "union" + account.userId);
        data.addProperty("sessionKey", sessionKey);
        data.addProperty("sessionKeyTimeout", 7 * 24 * 3600);
        data.addProperty("firstLoginFlag", account.logins == 1);
        data.addProperty("firstLoginTime", account.firstLoginTime);
        data.addProperty("gameType", 0);
        data.addProperty("loginType", account.loginType);
        data.addProperty("loginTypeNumber", account.loginTypeNumber);
        JsonArray binds = new JsonArray();
        synchronized (account.binds) {
            for (String[] bind : account.binds) {
                JsonObject b = new JsonObject();
                b.addProperty("loginType", bind[0]);
                b.addProperty("loginTypeNumber", bind[1]);
                b.addProperty("openId", "open" + account.userId + "_" + bind[1]);
                b.addProperty("email", "");
                binds.add(b);
            }
        }
        data.add("usersBindData", binds);
        return data;
    }

    /** The role report: funtapCheckResult 0 asks the client to run the real-name check. */
    private static JsonObject saveRole(GameServer.Request r) {
        Account account = sessions.get(str(r.json, "sessionKey"));
        if (account == null) {
            return GameServer.result(20014, "session expired");
        }
        JsonObject data = new JsonObject();
        data.addProperty("funtapCheckResult", account.realNamed ? 1 : 0);
        data.addProperty("characterId", str(r.json, "characterId"));
        return GameServer.ok(data);
    }

    private static JsonObject bindChannel(GameServer.Request r) {
        Account account = sessions.get(str(r.json, "sessionKey"));
        if (account == null) {
            return GameServer.result(20014, "session expired");
        }
        account.binds.add(new String[]{str(r.json, "loginType"), str(r.json, "type")});
        return GameServer.ok(null);
    }

    /** data: 0 when the id number (18 digits, birth date at 6..14) is an adult's, 1 otherwise. */
    private static JsonObject realName(GameServer.Request r) {
        String idNum = str(r.json, "idNum");
        if (!idNum.matches("\\d{17}[\\dXx]")) {
            return GameServer.result(1001, "invalid id number");
        }
        int birthYear = Integer.parseInt(idNum.substring(6, 10));
        int age = java.time.Year.now().getValue() - birthYear;
        for (Account account : accounts.values()) {
            if (String.valueOf(account.userId).equals(str(r.json, "userId"))) {
                account.realNamed = true;
            }
        }
        JsonObject answer = GameServer.ok(null);
        answer.addProperty("data", age >= 18 ? 0 : 1);
        return answer;
    }

    /** The last path segment is the CRC32 of the body that HttpUtils.postContainSign signs. */
    private static JsonObject createOrder(GameServer.Request r) {
        String sign = r.path.substring(r.path.lastIndexOf('/') + 1);
        CRC32 crc = new CRC32();
        crc.update(r.body.replace("\\/", "/").getBytes(StandardCharsets.UTF_8));
        if (!Long.toHexString(crc.getValue()).equals(sign)) {
            return GameServer.result(4001, "bad sign");
        }
        Account account = sessions.get(str(r.json, "sessionKey"));
        if (account == null || !String.valueOf(account.userId).equals(str(r.json, "userId"))) {
            return GameServer.result(20014, "session expired");
        }
        Order order = new Order("W" + System.nanoTime(), r.json);
        orders.put(order.orderId, order);
        JsonObject data = new JsonObject();
        data.addProperty("orderId", order.orderId);
        data.addProperty("payParam", "{\"orderId\":\"" + order.orderId + "\",\"paymentType\":\""
                + str(r.json, "paymentType") + "\",\"productId\":\"" + str(r.json, "productId") + "\"}");
        return GameServer.ok(data);
    }

    private static JsonObject checkOrder(GameServer.Request r) {
        Order order = orders.get(str(r.json, "orderId"));
        if (order == null || !str(order.request, "userId").equals(str(r.json, "userId"))) {
            return GameServer.result(3004, "order not found");
        }
        return GameServer.ok(orderData(order));
    }

    /** The client's validation with a store receipt: a receipt makes the order paid. */
    private static JsonObject callbackOrder(GameServer.Request r) {
        Order order = orders.get(str(r.json, "orderId"));
        if (order == null) {
            return GameServer.result(3004, "order not found");
        }
        if (str(r.json, "receiptData").isEmpty()) {
            return GameServer.result(3005, "no receipt");
        }
        order.status = "paid";
        return GameServer.ok(orderData(order));
    }

    private static JsonObject userOrders(GameServer.Request r) {
        JsonArray list = new JsonArray();
        for (Order order : orders.values()) {
            if (str(order.request, "userId").equals(str(r.json, "userId"))) {
                list.add(orderData(order));
            }
        }
        JsonObject answer = GameServer.ok(null);
        answer.add("data", list);
        return answer;
    }

    /** orderCheckStatus: 0 still pending, 1 unknown here, 2 paid. */
    private static JsonObject pollOrders(GameServer.Request r) {
        JsonArray list = new JsonArray();
        for (JsonElement id : r.json.getAsJsonArray("orderIdList")) {
            Order order = orders.get(id.getAsString());
            JsonObject item = new JsonObject();
            item.addProperty("orderId", id.getAsString());
            item.addProperty("orderCheckStatus", order == null ? 1 : "paid".equals(order.status) ? 2 : 0);
            list.add(item);
        }
        JsonObject answer = GameServer.ok(null);
        answer.add("data", list);
        return answer;
    }

    private static JsonObject track(GameServer.Request r) {
        events.add(r.json);
        return GameServer.ok(null);
    }

    private static JsonObject orderData(Order order) {
        JsonObject data = new JsonObject();
        data.addProperty("orderId", order.orderId);
        data.addProperty("userId", Long.parseLong(str(order.request, "userId")));
        data.addProperty("roleId", order.request.get("roleId").getAsLong());
        data.addProperty("productId", str(order.request, "productId"));
        data.addProperty("realProductId", str(order.request, "realProductId"));
        data.addProperty("developerPayload", str(order.request, "developerPayload"));
        data.addProperty("channel", str(order.request, "paymentType"));
        data.addProperty("status", order.status);
        return data;
    }


    private static String str(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }
}
