package stubs.backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the outside HTTP services the app calls, under their own paths, so that the app
 * reaches them here when their host is set to this server: Fitbit (authorize, revoke, weight and
 * fat logs), WeChat (OAuth access token) and its sport service (subscribe state, day records),
 * and QQ Health (weight, steps, sleep reports). Each request is recorded as
 * "METHOD path query-or-form" and answered in the form the app reads.
 */
class OutsideServices {
    final List<String> requests = new CopyOnWriteArrayList<>();
    /** Union ids handed out by the token endpoint: those users count as subscribed. */
    private final Set<String> unionIds = ConcurrentHashMap.newKeySet();

    void mount(HttpServer server) {
        server.createContext("/oauth2/authorize", this::fitbitAuthorize);
        server.createContext("/oauth2/revoke", exchange -> {
            record(exchange);
            answer(exchange, 200, new JsonObject());
        });
        server.createContext("/1/user/", this::fitbitLog);
        server.createContext("/sns/oauth2/access_token", this::weChatToken);
        server.createContext("/WeiXinService/wx/subscribeState", exchange -> {
            JsonObject o = new JsonObject();
            o.addProperty("state", unionIds.contains(params(record(exchange)).getOrDefault("unionid", "")));
            answer(exchange, 200, o);
        });
        server.createContext("/WeiXinService/wx/record", this::ok);
        server.createContext("/v3/health/", exchange -> {
            record(exchange);
            JsonObject o = new JsonObject();
            o.addProperty("ret", 0);
            o.addProperty("msg", "ok");
            answer(exchange, 200, o);
        });
    }

    /** Records the request and answers its query or form text. */
    private String record(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        String query = exchange.getRequestURI().getRawQuery();
        String text = body.size() > 0 ? body.toString(StandardCharsets.UTF_8) : query == null ? "" : query;
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + text);
        return text;
    }

    private static Map<String, String> params(String text) {
        Map<String, String> map = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void answer(HttpExchange exchange, int status, JsonObject body) throws IOException {
        BackendServer.reply(exchange, status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void ok(HttpExchange exchange) throws IOException {
        record(exchange);
        JsonObject o = new JsonObject();
        o.addProperty("result", "ok");
        answer(exchange, 200, o);
    }

    /** The browser's authorization: sends it straight back to redirect_uri with a token in the fragment. */
    private void fitbitAuthorize(HttpExchange exchange) throws IOException {
        Map<String, String> p = params(record(exchange));
        String user = "STANDIN";
        exchange.getResponseHeaders().set("Location", p.get("redirect_uri") + "#access_token=token-" + user
                + "&user_id=" + user + "&scope=" + p.getOrDefault("scope", "") + "&token_type=Bearer&expires_in="
                + p.getOrDefault("expires_in", "86400"));
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    /** POST /1/user/{id}/body/log/weight.json (weight, date, time) or fat.json (fat, date, time). */
    private void fitbitLog(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Map<String, String> p = params(record(exchange));
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            answer(exchange, 401, new JsonObject());
            return;
        }
        boolean weight = exchange.getRequestURI().getPath().endsWith("/weight.json");
        JsonObject log = new JsonObject();
        log.addProperty("logId", requests.size());
        log.addProperty("date", p.get("date"));
        log.addProperty("time", p.get("time"));
        log.addProperty(weight ? "weight" : "fat", p.get(weight ? "weight" : "fat"));
        JsonObject o = new JsonObject();
        o.add(weight ? "weightLog" : "fatLog", log);
        answer(exchange, 201, o);
    }

    /** GET /sns/oauth2/access_token?appid&secret&code&grant_type=authorization_code. */
    private void weChatToken(HttpExchange exchange) throws IOException {
        Map<String, String> p = params(record(exchange));
        String code = p.getOrDefault("code", "");
        JsonObject o = new JsonObject();
        if (code.isEmpty() || !"authorization_code".equals(p.get("grant_type"))) {
            o.addProperty("errcode", 40029);
            o.addProperty("errmsg", "invalid code");
        } else {
            String unionId = "union-" + code;
            unionIds.add(unionId);
            o.addProperty("access_token", "token-" + code);
            o.addProperty("expires_in", 7200);
            o.addProperty("refresh_token", "refresh-" + code);
            o.addProperty("openid", "open-" + code);
            o.addProperty("scope", "snsapi_userinfo");
            o.addProperty("unionid", unionId);
        }
        answer(exchange, 200, o);
    }
}
