package com.renvozo.oxygen.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's update and feedback servers, on 127.0.0.1. It keeps the feedback it is
 * posted and the replies it is handed, and answers the chat list from them; the update answer
 * comes from the version it is set to hold, under the content key the app reads.
 */
public class UpdateFeedbackServer {

    private static final int PAGE_SIZE = 20;

    private final HttpServer server;
    private final String contentKey;
    private final Gson gson = new Gson();
    private final List<Map<String, Object>> chats = new ArrayList<>();
    private final List<Map<String, String>> feedbacks = new ArrayList<>();
    private Map<String, String> update;

    public UpdateFeedbackServer(String contentKey) throws IOException {
        this.contentKey = contentKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/o2cam/update/android.json", this::answerUpdate);
        server.createContext("/o2cam/feedback/chat.json", this::answerChats);
        server.createContext("/o2cam/feedback/submit.json", this::storeFeedback);
        server.start();
    }

    public String getHost() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The version the update answer offers, with its text and APK url. */
    public synchronized void holdUpdate(String version, String content, String url) {
        update = new HashMap<>();
        update.put("id", "1");
        update.put("version", version);
        update.put("title", "Update");
        update.put("content", content);
        update.put("url", url);
        update.put("show_update", "0");
    }

    /** A reply of the support team, returned in the chat list after the feedback it follows. */
    public synchronized void reply(String content) {
        addChat(content, 1);
    }

    /** The form fields of each feedback posted, in order. */
    public synchronized List<Map<String, String>> getFeedbacks() {
        return new ArrayList<>(feedbacks);
    }

    private Map<String, Object> addChat(String content, int role) {
        Map<String, Object> chat = new HashMap<>();
        chat.put("id", chats.size() + 1);
        chat.put("content", content);
        chat.put("role", role);
        chat.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        chats.add(chat);
        return chat;
    }

    private synchronized void answerUpdate(HttpExchange exchange) throws IOException {
        JsonObject entry = new JsonObject();
        if (update != null) {
            entry.addProperty(contentKey, gson.toJson(update));
        }
        JsonObject body = new JsonObject();
        body.add("update", entry);
        send(exchange, body.toString());
    }

    /** The newest page, or with max_id of 0 or more the page of older chats before that id. */
    private synchronized void answerChats(HttpExchange exchange) throws IOException {
        String maxId = parseForm(exchange.getRequestURI().getRawQuery()).get("max_id");
        float max = maxId == null ? -1 : Float.parseFloat(maxId);
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = chats.size() - 1; i >= 0 && page.size() < PAGE_SIZE; i--) {
            if (max < 0 || ((Integer) chats.get(i).get("id")) < max) {
                page.add(chats.get(i));
            }
        }
        send(exchange, gson.toJson(dataOf(page)));
    }

    private synchronized void storeFeedback(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        feedbacks.add(form);
        send(exchange, gson.toJson(dataOf(addChat(form.get("content"), 0))));
    }

    private static Map<String, Object> dataOf(Object data) {
        Map<String, Object> body = new HashMap<>();
        body.put("data", data);
        return body;
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> fields = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return fields;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static void send(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
