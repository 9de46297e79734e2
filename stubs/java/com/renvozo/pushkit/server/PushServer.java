package com.renvozo.pushkit.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Replacement for the push servers (the hosts in PushEnvironment, set through the system property
 * "pushkit.host") on 127.0.0.1. Over HTTP it hands out the MQTT broker's address and registration
 * tokens, answers the channel strategy with the kit's own MQTT channel, and keeps the device tokens
 * and message acknowledgements it is sent; other kit requests get {"code":1}. publish sends a
 * message to the device of a token over MQTT, through the broker at brokerAddress
 * ("127.0.0.1:port").
 */
public class PushServer {
    private final HttpServer http;
    private final String brokerAddress;
    private final Map<String, String> clientIds = new ConcurrentHashMap<>();
    /**
     * The device tokens uploaded by token/upload.json and token/combine.json.
     */
    public final Set<String> uploadedTokens = ConcurrentHashMap.newKeySet();
    /**
     * The message ids that devices acknowledged receiving (push/message/ack.json), in order.
     */
    public final List<String> acknowledged = new CopyOnWriteArrayList<>();

    public PushServer(String brokerAddress) throws IOException {
        this.brokerAddress = brokerAddress;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(exchange);
        String answer;
        try {
            if (path.equals("/push")) {
                answer = new JSONObject().put("data", new JSONObject().put("push", new JSONArray().put(brokerAddress))).toString();
            } else if (path.endsWith("/registration/tokens")) {
                String clientId = form.containsKey("clientid") ? form.get("clientid") : UUID.randomUUID().toString();
                String token = UUID.randomUUID().toString();
                clientIds.put(token, clientId);
                exchange.getResponseHeaders().add("X-Client-Id", clientId);
                answer = new JSONObject().put("token", token).toString();
            } else if (path.endsWith("/push/strategy/channel.json")) {
                answer = new JSONObject().put("code", 1).put("channels", new JSONArray().put(5))
                        .put("combine", false).put("host", getUrl()).toString();
            } else {
                if (path.equals("/token/upload.json") || path.equals("/token/combine.json")) {
                    uploadedTokens.add(form.get("device_token"));
                } else if (path.endsWith("/push/message/ack.json")) {
                    acknowledged.add(form.get("task_id"));
                }
                answer = "{\"code\":1}";
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                + (query == null ? "" : "&" + query);
        Map<String, String> form = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /**
     * Publishes the message (the push's JSON) to the MQTT topic of the client that registered the
     * token, as the kit reads it: {"mid": a new id, "payload": the message in Base64}.
     */
    public void publish(String token, String message) throws MqttException, JSONException {
        String clientId = clientIds.get(token);
        if (clientId == null) {
            throw new IllegalArgumentException("unknown token " + token);
        }
        JSONObject content = new JSONObject().put("mid", UUID.randomUUID().toString())
                .put("payload", Base64.getEncoder().encodeToString(message.getBytes(StandardCharsets.UTF_8)));
        MqttClient client = new MqttClient("tcp://" + brokerAddress, "push-server-" + UUID.randomUUID(), new MemoryPersistence());
        client.connect();
        client.publish("/push/" + clientId, content.toString().getBytes(StandardCharsets.UTF_8), 1, false);
        client.disconnect();
        client.close();
    }
}
