// Plain stand-in for the user-config server, for tests only.
package com.qihoo.gamecenter.sdk.stub;

import com.qihoo.gamecenter.sdk.common.crypto.EncryptManager;
import com.qihoo.gamecenter.sdk.common.utils.CryptoUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Serves POST /mobile/user_config_v3 on 127.0.0.1: decrypts k and d, and answers the switches
 * below when d carries user_id and sign, else error_code 1; both encrypted with k.
 */
public class ConfigServer {
    public int messageOn = 1;
    public int minInterval = 600;
    public int maxInterval = 900;
    public String forumUrl = "https://forum.example/";
    public int creditVerifyAmount = 20000;

    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/mobile/user_config_v3", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public int requests() {
        return requests.get();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = parse(body, true);
        String key = CryptoUtils.decrypt(form.get("k"), EncryptManager.TRANSPORT_KEY);
        String query = key == null ? null : CryptoUtils.decrypt(form.get("d"), key);
        Map<String, String> signed = parse(query == null ? "" : query, false);
        String json = "{\"error_code\":1}";
        if (signed.containsKey("user_id") && signed.containsKey("sign")) {
            json = String.format("{\"error_code\":0,\"credit_verify_amount\":%d,\"module_config\":{\"switch\":{"
                    + "\"message\":{\"is_on\":%d,\"min_interval\":%d,\"max_interval\":%d},"
                    + "\"forum\":{\"is_on\":1,\"url\":%s}}}}",
                    creditVerifyAmount, messageOn, minInterval, maxInterval, JSONObject.quote(forumUrl));
        }
        String reply = key == null ? "" : CryptoUtils.encrypt(json, key);
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Splits "a=1&b=2" at the first '=' of each pair, URL-decoding values when asked. */
    private static Map<String, String> parse(String text, boolean decode) {
        Map<String, String> map = new HashMap<>();
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                map.put(kv[0], decode ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : kv[1]);
            }
        }
        return map;
    }
}
