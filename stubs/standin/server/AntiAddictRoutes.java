/*
 * Stand-in for the passport server's anti-addiction paths as the CPS stack calls them
 * (ZWCNServerURLs, "/passport/addiction/V/..."). authenticationCheck judges the ID number by its own
 * rule (a real birth date at characters 7-14 and the GB 11643 check digit), stores it on the
 * account and answers 0 for an adult, 1 for a minor; a name or number that fails is refused with
 * 400. heartBeat counts each minor's beats (the client beats once a minute) as minutes played that
 * day and answers with the codes AntiAddictionManager handles: 0 while more than warnMinutes are
 * left, 8 (warning toast) in the last warnMinutes, 3 (kick-out) when the allowance is used up and
 * 2 (exit) for beats after that; adults and unknown users get 0. adultHeartBeat counts online
 * minutes per user.
 */
package standin.server;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AntiAddictRoutes {
    public volatile int minorMinutes = 60;
    public volatile int warnMinutes = 5;
    public final Map<String, AtomicInteger> minorMinutesPlayed = new ConcurrentHashMap<>();
    public final Map<String, AtomicInteger> onlineMinutes = new ConcurrentHashMap<>();
    private final CpsRoutes accounts;

    private AntiAddictRoutes(CpsRoutes accounts) {
        this.accounts = accounts;
    }

    public static AntiAddictRoutes install(GameServer server, CpsRoutes accounts) {
        AntiAddictRoutes routes = new AntiAddictRoutes(accounts);
        server.route("/passport/addiction/*/authenticationCheck", routes::authenticationCheck);
        server.route("/passport/addiction/*/heartBeat", routes::heartBeat);
        server.route("/passport/addiction/*/adultHeartBeat", request -> {
            count(routes.onlineMinutes, CpsRoutes.str(request.json, "userId"));
            return answer(0, "ok");
        });
        return routes;
    }

    private JsonObject authenticationCheck(GameServer.Request request) throws GameServer.Refusal {
        String idNumber = CpsRoutes.str(request.json, "idNum");
        int age = CpsRoutes.age(idNumber);
        if (CpsRoutes.str(request.json, "name").trim().length() < 2 || age < 0 || !checkDigitFits(idNumber)) {
            throw new GameServer.Refusal(400, "name or ID number not valid");
        }
        accounts.accounts.get(CpsRoutes.str(request.json, "userId")).idNumber = idNumber;
        return answer(age >= 18 ? 0 : 1, age >= 18 ? "verified: adult" : "verified: minor");
    }

    private JsonObject heartBeat(GameServer.Request request) {
        String userId = CpsRoutes.str(request.json, "userId");
        CpsRoutes.Account account = accounts.accounts.get(userId);
        int age = account == null ? -1 : CpsRoutes.age(account.idNumber);
        if (age < 0 || age >= 18) {
            return answer(0, "ok");
        }
        int left = minorMinutes - count(minorMinutesPlayed, userId + "@" + LocalDate.now());
        if (left > warnMinutes) {
            return answer(0, "ok");
        } else if (left > 0) {
            return answer(8, "亲爱的未成年玩家,今日游戏时间还剩" + left + "分钟");
        }
        return left == 0 ? answer(3, "play time is over") : answer(2, "play time is over, exit");
    }

    private static int count(Map<String, AtomicInteger> counts, String key) {
        return counts.computeIfAbsent(key, k -> new AtomicInteger()).incrementAndGet();
    }

    /** GB 11643: the 17 digits weighted by 2^(17-i) mod 11, the sum mod 11 picks the last character. */
    static boolean checkDigitFits(String idNumber) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idNumber.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(idNumber.charAt(17));
    }

    private static JsonObject answer(int data, String msg) {
        JsonObject answer = GameServer.result(0, "success");
        answer.addProperty("data", data);
        answer.addProperty("msg", msg);
        return answer;
    }
}
