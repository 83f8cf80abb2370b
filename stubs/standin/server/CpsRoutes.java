/*
 * Stand-in for the game's passport server as the CPS stack calls it (ZWCNServerURLs): captcha,
 * guest, session and social logins, and the launch tracking. It keeps its accounts in memory: a
 * guest account per device, a social account per login type and social id (or token), a phone
 * account per number. An SMS code is "sent" by printing it and keeping it for the number; a login
 * with another code is refused. A session login needs the session key of the user's last login,
 * otherwise it answers 20014. The anti-addiction answer of a login follows the ID number that the
 * user verified (none: 6, asks for the ID card; adult: 0; minor: 1, starts the heartbeat), and is
 * left out while sendsAntiAddiction is off. Launch
 * events (event and appId required) are kept in the order received.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class CpsRoutes {
    /** One account: its id, last session key, verified ID number and social binding. */
    public static final class Account {
        public final String userId;
        public volatile String sessionKey;
        public volatile String idNumber;
        public final long createTimeMs = System.currentTimeMillis();
        public volatile int bindType;
        public volatile String bindId = "";
        public volatile String bindName = "";

        Account(String userId) {
            this.userId = userId;
        }
    }

    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> accountByKey = new ConcurrentHashMap<>();
    public final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    /** The launch events received, oldest first. */
    public final List<JsonObject> activations = new CopyOnWriteArrayList<>();
    /** The ID number that unverified accounts carry from their next login on (a test's adult); null: none. */
    public volatile String verifiedIdNumber;
    /** Whether login answers carry the anti-addiction block; a server without anti-addiction sends none. */
    public volatile boolean sendsAntiAddiction = true;
    private final AtomicLong nextUserId = new AtomicLong(100001);

    public static CpsRoutes install(GameServer server) {
        CpsRoutes routes = new CpsRoutes();
        server.route("/passport/api/*/send_captcha", routes::sendCaptcha);
        server.route("/passport/api/*/guest_login", request -> routes.login(request, "guest:" + str(request.json, "deviceId")));
        server.route("/passport/api/*/guest_login_not_bind", request -> routes.login(request, "guest:" + str(request.json, "deviceId")));
        server.route("/passport/api/*/session_login", routes::sessionLogin);
        server.route("/passport/api/*/auth_login", routes::socialLogin);
        server.route("/passport/api/*/auth_login_not_bind", routes::socialLogin);
        server.route("/tracking/*/app/activate", routes::activate);
        return routes;
    }

    private JsonObject activate(GameServer.Request request) {
        if (str(request.json, "event").isEmpty() || str(request.json, "appId").isEmpty()) {
            return GameServer.result(20001, "event and appId required");
        }
        activations.add(request.json);
        return GameServer.ok(new JsonObject());
    }

    private JsonObject sendCaptcha(GameServer.Request request) {
        String phone = str(request.json, "bindKey");
        if (!phone.matches("1[3-9]\\d{9}")) {
            return GameServer.result(20002, "invalid phone number");
        }
        String code = String.format("%04d", (int) (Math.random() * 10000));
        sentCodes.put(phone, code);
        System.out.println("[server] SMS code for " + phone + ": " + code);
        JsonObject answer = GameServer.result(0, "ok");
        answer.addProperty("msg", "ok");
        return answer;
    }

    private JsonObject socialLogin(GameServer.Request request) {
        String type = str(request.json, "payload");
        JsonElement bindData = request.json.get("bindData");
        String id = bindData != null && bindData.isJsonObject() ? str(bindData.getAsJsonObject(), "id") : "";
        String key;
        if ("101".equals(type)) {
            String phone = id;
            String code = str(request.json, "code");
            if (code.isEmpty() || !code.equals(sentCodes.get(phone))) {
                return GameServer.result(20003, "wrong verification code");
            }
            sentCodes.remove(phone);
            key = "phone:" + phone;
        } else {
            String token = id.isEmpty() ? str(request.json, "accessToken") + str(request.json, "code") : id;
            if (token.isEmpty()) {
                return GameServer.result(20001, "no credential");
            }
            key = type + ":" + token;
        }
        return login(request, key);
    }

    private JsonObject sessionLogin(GameServer.Request request) {
        Account account = accounts.get(str(request.json, "userId"));
        if (account == null || !str(request.json, "sessionKey").equals(account.sessionKey)) {
            return GameServer.result(20014, "session expired");
        }
        return answer(request, account);
    }

    private JsonObject login(GameServer.Request request, String key) {
        String userId = accountByKey.computeIfAbsent(key, k -> String.valueOf(nextUserId.getAndIncrement()));
        Account account = accounts.computeIfAbsent(userId, Account::new);
        String type = str(request.json, "payload");
        if (!key.startsWith("guest:")) {
            account.bindType = type.isEmpty() ? 0 : Integer.parseInt(type);
            account.bindId = key.substring(key.indexOf(':') + 1);
            JsonElement bindData = request.json.get("bindData");
            account.bindName = bindData != null && bindData.isJsonObject() ? str(bindData.getAsJsonObject(), "name") : "";
        }
        if (account.idNumber == null) {
            account.idNumber = verifiedIdNumber;
        }
        account.sessionKey = UUID.randomUUID().toString().replace("-", "");
        return answer(request, account);
    }

    private JsonObject answer(GameServer.Request request, Account account) {
        JsonObject data = new JsonObject();
        data.addProperty("userId", account.userId);
        data.addProperty("sessionKey", account.sessionKey);
        data.addProperty("createTimeMs", account.createTimeMs);
        data.addProperty("clientUuid", str(request.json, "clientUuid").isEmpty()
                ? str(request.json, "deviceUuid") : str(request.json, "clientUuid"));
        data.addProperty("new", System.currentTimeMillis() - account.createTimeMs < 1000);
        JsonArray bindInfos = new JsonArray();
        if (account.bindType != 0) {
            JsonObject bind = new JsonObject();
            bind.addProperty("bindType", account.bindType);
            JsonObject bindData = new JsonObject();
            bindData.addProperty("id", account.bindId);
            bindData.addProperty("name", account.bindName);
            bind.add("bindData", bindData);
            bindInfos.add(bind);
        }
        data.add("bindInfos", bindInfos);
        JsonObject anti = new JsonObject();
        int age = age(account.idNumber);
        anti.addProperty("data", age < 0 ? 6 : age >= 18 ? 0 : 1);
        anti.addProperty("msg", age < 0 ? "real-name verification required" : "ok");
        if (sendsAntiAddiction) {
            data.add("antiAddictResponse", anti);
        }
        JsonObject answer = GameServer.ok(data);
        answer.addProperty("payload", str(request.json, "payload"));
        answer.addProperty("msg", "ok");
        answer.addProperty("env", "standin"); // the server's environment name, shown in the SDK's login messages
        return answer;
    }

    /** Age from the birth date in an 18-character ID number; -1 when there is none or it is not valid. */
    public static int age(String idNumber) {
        if (idNumber == null || !idNumber.matches("\\d{17}[\\dXx]")) {
            return -1;
        }
        try {
            LocalDate birth = LocalDate.parse(idNumber.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return Period.between(birth, LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static String str(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
