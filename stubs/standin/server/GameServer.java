/*
 * Stand-in for the game's servers (passport, payment, tracking): one small HTTP server on loopback
 * at the host and port of the base URL it is given (the passportUrl of SDKConfig_Android.json or of
 * the CPS config). It holds the signed sessions: auth/bootstrap checks the X-Proof that
 * HeaderInterceptor makes (when sent) and hands out a session id and key; every other path needs
 * X-SDK-SessionId and an X-SDK-Signature made with that key, and is refused with 401
 * {"code":401,"message":...} otherwise. Answers are JSON built from each request.
 * Adding a path is one line: route(pattern, request -> answer), where a star in the pattern stands
 * for one path segment (the SDK version code); the answer is the JSON sent back with 200.
 */
package standin.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class GameServer {

    /** One signed request as the server saw it. */
    public static final class Request {
        public final String path;
        public final String sessionId;
        public final JsonObject json;
        public String body;
        public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        Request(String path, String sessionId, JsonObject json) {
            this.path = path;
            this.sessionId = sessionId;
            this.json = json;
        }
    }

    /** Thrown by a handler to refuse a request with an HTTP status (the client sees its reason phrase). */
    public static final class Refusal extends Exception {
        final int status;

        public Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public interface Handler {
        JsonObject answer(Request request) throws Exception;
    }

    private final URI base;
    private final String publicKey;
    private final Map<Pattern, Handler> routes = Collections.synchronizedMap(new LinkedHashMap<>());
    private final java.util.Set<Pattern> open = ConcurrentHashMap.newKeySet();
    private final Map<String, String> sessionKeys = new ConcurrentHashMap<>();
    private final Map<String, Function<String, byte[]>> downloads = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    /** baseUrl and publicKey come from settings: the config's passportUrl and pubKey. */
    public GameServer(String baseUrl, String publicKey) {
        this.base = URI.create(baseUrl);
        this.publicKey = publicKey;
        route("/passport/api/*/auth/bootstrap", this::bootstrap); // CPS: ZWCNServerURLs
        route("/passport/*/auth/bootstrap", this::bootstrap);     // Walle: ApiConfig
    }

    public GameServer route(String pathPattern, Handler handler) {
        StringBuilder regex = new StringBuilder();
        for (String part : pathPattern.split("\\*", -1)) {
            regex.append(regex.length() == 0 ? "" : "[^/]*").append(Pattern.quote(part));
        }
        routes.put(Pattern.compile(regex.toString()), handler);
        return this;
    }

    /** An unsigned path prefix answered with the bytes made from the path, as a browser or downloader fetches a file. */
    public GameServer download(String pathPrefix, Function<String, byte[]> bytes) {
        downloads.put(pathPrefix, bytes);
        return this;
    }

    /** A path that clients post to without a session (e.g. WalleBIManager's plain OkHttp posts). */
    public GameServer openRoute(String pathPattern, Handler handler) {
        route(pathPattern, handler);
        open.add(Pattern.compile(pathPattern.replace("*", "[^/]*")));
        return this;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        server.createContext("/", this::handle);
        for (Map.Entry<String, Function<String, byte[]>> download : downloads.entrySet()) {
            server.createContext(download.getKey(), exchange -> {
                byte[] out = download.getValue().apply(exchange.getRequestURI().getPath());
                exchange.sendResponseHeaders(200, out.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(out);
                }
            });
        }
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject answer;
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            String text = new String(body, StandardCharsets.UTF_8);
            Request request = new Request(path, header(exchange, "X-SDK-SessionId"),
                    text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject());
            request.body = text;
            for (String name : exchange.getRequestHeaders().keySet()) {
                request.headers.put(name, exchange.getRequestHeaders().getFirst(name));
            }
            Handler handler = null;
            synchronized (routes) {
                for (Map.Entry<Pattern, Handler> route : routes.entrySet()) {
                    if (handler == null && route.getKey().matcher(path).matches()) {
                        handler = route.getValue();
                    }
                }
            }
            boolean bootstrap = path.endsWith("/auth/bootstrap");
            boolean isOpen = open.stream().anyMatch(p -> p.matcher(path).matches());
            String refusal = bootstrap ? checkBootstrap(exchange, request, body)
                    : isOpen ? null : checkSigned(exchange, request, body);
            if (refusal != null) {
                status = 401;
                answer = result(status, refusal);
            } else if (handler == null) {
                status = 404;
                answer = result(status, "no such path: " + path);
            } else {
                answer = handler.answer(request);
            }
        } catch (Refusal e) {
            status = e.status;
            answer = result(status, e.getMessage());
        } catch (Exception e) {
            status = 500;
            answer = result(status, String.valueOf(e));
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** HeaderInterceptor signs bootstrap bodies as hex of the raw bytes, and the proof when sent. */
    private String checkBootstrap(HttpExchange exchange, Request request, byte[] body) throws Exception {
        String proof = header(exchange, "X-Proof");
        if (proof != null) {
            String data = header(exchange, "X-SDK-AppId") + "|" + header(exchange, "X-SDK-Timestamp") + "|"
                    + header(exchange, "X-SDK-Nonce") + "|" + jsonString(request.json, "deviceId") + "|" + publicKey;
            if (!proof.equals(proof(header(exchange, "X-SDK-AppId"), data))) {
                return "invalid proof";
            }
        }
        // a client that still holds a session this server issued signs with it
        String key = request.sessionId == null ? null : sessionKeys.get(request.sessionId);
        if (key != null && !signature(exchange, key, hex(body)).equals(header(exchange, "X-SDK-Signature"))) {
            return "invalid signature";
        }
        return null;
    }

    private String checkSigned(HttpExchange exchange, Request request, byte[] body) throws Exception {
        String key = request.sessionId == null ? null : sessionKeys.get(request.sessionId);
        if (key == null) {
            return "unknown session";
        }
        String expected = signature(exchange, key, hex(MessageDigest.getInstance("SHA-256").digest(body)));
        return expected.equals(header(exchange, "X-SDK-Signature")) ? null : "invalid signature";
    }

    /** data: sessionId, sessionKey, keyId (names the public key), timestamp, expireAt, riskScore. */
    private JsonObject bootstrap(Request request) throws Exception {
        byte[] keyBytes = new byte[24];
        random.nextBytes(keyBytes);
        String sessionId = UUID.randomUUID().toString();
        String sessionKey = Base64.getEncoder().encodeToString(keyBytes);
        sessionKeys.put(sessionId, sessionKey);
        long now = System.currentTimeMillis() / 1000;
        JsonObject data = new JsonObject();
        data.addProperty("sessionId", sessionId);
        data.addProperty("sessionKey", sessionKey);
        data.addProperty("keyId", hex(sha256(publicKey.getBytes(StandardCharsets.UTF_8))).substring(0, 8));
        data.addProperty("timestamp", now);
        data.addProperty("expireAt", now + 24 * 3600);
        data.addProperty("riskScore", 0);
        return ok(data);
    }

    /** {"code":0,"message":"success","data":data}, the shape every answer takes; no data, no field. */
    public static JsonObject ok(JsonObject data) {
        JsonObject answer = result(0, "success");
        if (data != null) {
            answer.add("data", data);
        }
        return answer;
    }

    public static JsonObject result(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        return answer;
    }

    private static String header(HttpExchange exchange, String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    private static String jsonString(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : "";
    }

    private static String signature(HttpExchange exchange, String key, String content) throws Exception {
        String signData = exchange.getRequestMethod() + "\n" + header(exchange, "X-SDK-Timestamp") + "\n"
                + header(exchange, "X-SDK-Nonce") + "\n" + content + "\n";
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(signData.getBytes(StandardCharsets.UTF_8)));
    }

    /** The client's proof: SHA-256, shuffled by its first byte, XOR with appId, SHA-256, Base64. */
    private static String proof(String appId, String data) throws Exception {
        byte[] in = sha256(data.getBytes(StandardCharsets.UTF_8));
        int rot = in[0] & 0xFF;
        byte[] out = Arrays.copyOf(in, in.length);
        for (int i = 0; i < out.length; i++) {
            int j = ((i * 7 + rot + i * i * 13) & 0xFF) % out.length;
            byte tmp = out[i];
            out[i] = out[j];
            out[j] = tmp;
        }
        byte[] key = appId.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) (out[i] ^ key[i % key.length]);
        }
        return Base64.getEncoder().withoutPadding().encodeToString(sha256(out));
    }

    private static byte[] sha256(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
