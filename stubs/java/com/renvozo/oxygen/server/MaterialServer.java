package com.renvozo.oxygen.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's material server, on 127.0.0.1: it answers the suit, atmosphere and blur
 * lists (the {"data": …} answers the app's loaders read) from the materials it is handed, and serves
 * each material's zip and the files it holds (the body skeleton model). It keeps the path of every
 * request it gets.
 */
public class MaterialServer {

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final List<Map<String, Object>> suits = new ArrayList<>();
    private final List<Map<String, Object>> blurs = new ArrayList<>();
    private final Map<String, List<Map<String, Object>>> atmospheres = new LinkedHashMap<>();
    private final Map<String, byte[]> zips = new HashMap<>();
    private final List<String> requests = new ArrayList<>();

    public MaterialServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public String getHost() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A downloadable suit (fetched on a tap) whose zip holds its configuration. */
    public synchronized void holdSuit(String id, String name, byte[] zip) {
        Map<String, Object> suit = material(id, name, "suit", zip);
        suit.put("color", "#99D7E6");
        suit.put("download_type", 1);
        suit.put("conf_file", suit.remove("file"));
        suits.add(suit);
    }

    /** A downloadable atmosphere item of the category type. */
    public synchronized void holdAtmosphere(String type, String id, String name, byte[] zip) {
        Map<String, Object> item = material(id, name, type, zip);
        item.put("category_id", type);
        item.put("default_val", 60);
        atmospheres.computeIfAbsent(type, k -> new ArrayList<>()).add(item);
    }

    /** A downloadable blur; autoDownload marks it for the Wi-Fi batch. */
    public synchronized void holdBlur(String id, String name, byte[] zip, boolean autoDownload) {
        Map<String, Object> blur = material(id, name, "blur", zip);
        blur.put("download_type", autoDownload ? 2 : 1);
        blurs.add(blur);
    }

    /** A file served as it is, such as the body skeleton model's zip. */
    public synchronized void hold(String path, byte[] body) {
        zips.put(path, body);
    }

    /** The paths the app asked for, in order. */
    public synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    /** A zip of the given files (name to text), as a material package holds them. */
    public static byte[] zip(Map<String, String> files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, String> file : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private Map<String, Object> material(String id, String name, String kind, byte[] zip) {
        String path = "/o2cam/material/zip/" + kind + "/" + id + ".zip";
        zips.put(path, zip);
        Map<String, Object> material = new HashMap<>();
        material.put("m_id", id);
        material.put("name", name);
        material.put("file", getHost() + path);
        material.put("md5", Integer.toHexString(java.util.Arrays.hashCode(zip)));
        material.put("is_available", 1);
        material.put("is_visible", 1);
        material.put("status", 1);
        return material;
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        byte[] body = zips.get(path);
        if (body == null) {
            Object data = null;
            switch (path) {
                case "/o2cam/material/suit.json":
                    data = suits;
                    break;
                case "/o2cam/material/blur.json":
                    data = blurs;
                    break;
                case "/o2cam/material/atmosphere.json":
                    data = atmospheres;
                    break;
                case "/o2cam/material/atmosphere_category.json":
                    List<Map<String, Object>> categories = new ArrayList<>();
                    for (String type : atmospheres.keySet()) {
                        Map<String, Object> category = new HashMap<>();
                        category.put("category_id", type);
                        category.put("is_available", 1);
                        categories.add(category);
                    }
                    data = categories;
                    break;
            }
            if (data != null) {
                Map<String, Object> answer = new HashMap<>();
                answer.put("data", data);
                body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
