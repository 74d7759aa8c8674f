/*
 * Stand-in (stubs/): the IFAA business server behind <ifaaUrl>/user/ifaa/auth (a server, not
 * rebuilt), on loopback at a free port, for the tests and the example. It hands out a challenge per
 * transaction, keeps each registration's public key, checks the device's signature of the challenge
 * and answers an authentication with {"ifaa":{"token":…}}.
 */
package ifaaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class IfaaServerStandIn implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, PublicKey> registrations = new ConcurrentHashMap<>();
    private final Map<String, String> challenges = new ConcurrentHashMap<>();
    private volatile String lastToken;

    private IfaaServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/user/ifaa/auth", this::exchange);
        server.start();
    }

    public static IfaaServerStandIn start() throws IOException {
        return new IfaaServerStandIn();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The token of the latest successful authentication. */
    public String lastToken() {
        return lastToken;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void exchange(HttpExchange exchange) throws IOException {
        String answer;
        try {
            answer = handle(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))).toString();
        } catch (Exception e) {
            answer = "{\"code\":-1,\"msg\":\"请求格式错误\"}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject handle(JSONObject request) throws Exception {
        String user = request.getString("userId") + "|" + request.getString("authType");
        String transaction = request.getString("transactionId");
        switch (request.getString("action")) {
            case "reg_init":
                return challenge(transaction);
            case "reg": {
                PublicKey key = KeyFactory.getInstance("EC").generatePublic(
                        new X509EncodedKeySpec(Base64.getDecoder().decode(request.getString("publicKey"))));
                if (!signed(request, transaction, key)) {
                    return fail("注册校验失败");
                }
                registrations.put(user, key);
                return new JSONObject().put("code", 0).put("msg", "注册成功");
            }
            case "auth_init":
                return registrations.containsKey(user) ? challenge(transaction) : fail("用户未注册");
            case "auth": {
                PublicKey key = registrations.get(user);
                if (key == null || !signed(request, transaction, key)) {
                    return fail("认证失败");
                }
                lastToken = UUID.randomUUID().toString();
                return new JSONObject().put("code", 0).put("ifaa", new JSONObject().put("token", lastToken));
            }
            case "dereg":
                return registrations.remove(user) != null ? new JSONObject().put("code", 0) : fail("用户未注册");
            case "status":
                return new JSONObject().put("code", 0).put("registered", registrations.containsKey(user));
            default:
                return fail("未知请求");
        }
    }

    private JSONObject challenge(String transaction) throws Exception {
        String challenge = UUID.randomUUID().toString();
        challenges.put(transaction, challenge);
        return new JSONObject().put("code", 0).put("challenge", challenge);
    }

    private boolean signed(JSONObject request, String transaction, PublicKey key) throws Exception {
        String challenge = challenges.remove(transaction);
        if (challenge == null || !challenge.equals(request.getString("challenge"))) {
            return false;
        }
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(key);
        verifier.update(challenge.getBytes(StandardCharsets.UTF_8));
        try {
            return verifier.verify(Base64.getDecoder().decode(request.getString("signature")));
        } catch (java.security.SignatureException e) {
            return false;
        }
    }

    private static JSONObject fail(String msg) throws Exception {
        return new JSONObject().put("code", -1).put("msg", msg);
    }
}
