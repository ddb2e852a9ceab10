/*
 * Stand-in for the app's account server (sign-in, billing, licence), which can't be had here. Plain
 * in-memory accounts over JSON on 127.0.0.1: register keeps the account and a pending payment and
 * answers a checkout URL; login checks the password; the payment never completes here; and the
 * licence part always refuses: it gives no receipt.
 */
package com.ixrelia.accountserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class AccountServer {
    private static final String CHECKOUT_URL = "https://checkout.invalid/pay/";

    final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    // Pending payments by id: the username and the payment's status.
    final Map<Integer, String[]> payments = new ConcurrentHashMap<>();
    private final AtomicInteger nextPaymentId = new AtomicInteger(1);
    private final HttpServer server;

    private AccountServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public static AccountServer start(int port) throws IOException {
        return new AccountServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        int code = 200;
        try {
            answer = answer(exchange).toString();
        } catch (Refused e) {
            code = e.code;
            answer = "{\"error\":" + JSONObject.quote(e.getMessage()) + "}";
        } catch (Exception e) {
            code = 400;
            answer = "{\"error\":" + JSONObject.quote("طلب غير صالح") + "}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        JSONObject body = "POST".equals(exchange.getRequestMethod())
                ? new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                : new JSONObject();
        String username = body.optString("username");
        String password = body.optString("password");
        switch (path) {
            case "/api/register":
                if (passwords.putIfAbsent(username, password) != null) {
                    throw new Refused(409, "اسم المستخدم مستخدم بالفعل");
                }
                int id = nextPaymentId.getAndIncrement();
                payments.put(id, new String[]{username, "pending"});
                return new JSONObject().put("checkout_url", CHECKOUT_URL + id).put("pending_id", id);
            case "/api/login":
                checkPassword(username, password);
                String token = UUID.randomUUID().toString();
                sessions.put(token, username);
                return new JSONObject().put("token", token);
            case "/api/checkout":
                checkPassword(username, password);
                return new JSONObject().put("checkout_url", CHECKOUT_URL + "renew/" + username);
            case "/api/subscription":
                if (!sessions.containsKey(body.optString("token"))) {
                    throw new Refused(401, "انتهت الجلسة. سجل الدخول مرة أخرى");
                }
                // The licence part always refuses: no receipt.
                return new JSONObject();
            case "/api/registration-status":
                String query = exchange.getRequestURI().getQuery();
                String[] payment = query != null && query.startsWith("id=")
                        ? payments.get(Integer.valueOf(query.substring(3))) : null;
                return new JSONObject().put("status", payment != null ? payment[1] : "not_found")
                        .put("email", payment != null ? payment[0] : JSONObject.NULL);
            default:
                throw new Refused(404, "غير موجود");
        }
    }

    private void checkPassword(String username, String password) throws Refused {
        if (!password.equals(passwords.get(username))) {
            throw new Refused(401, "اسم المستخدم أو كلمة المرور غير صحيحة");
        }
    }

    private static final class Refused extends Exception {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
