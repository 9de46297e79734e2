package com.renvozo.stubs;

import com.renvozo.library.abtesting.util.AesCipher;
import com.renvozo.library.abtesting.util.ByteUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the analytics, A/B testing and cloud-control servers (and any plain HTTP
 * resource a test needs), on 127.0.0.1. It keeps every request it is sent and the events of each
 * upload, answers A/B requests with the codes it holds (the packet protocol of AbRequestBuilder /
 * AbResponse), and answers GET paths with the bodies it holds.
 * The app reaches it through the system property "teemo.server" (see SdkConfig).
 */
public class TeemoServer {
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(String method, String path, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }
    }

    private final HttpServer server;
    private volatile byte[] aesKey;
    private final List<Request> requests = new ArrayList<>();
    private final List<JSONObject> events = new ArrayList<>();
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private volatile int[] abCodes = new int[0];

    public TeemoServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * @param aesKeyHex the A/B key the server shares with the app (R.string.teemo_ab_aes_key)
     */
    public void holdAbCodes(String aesKeyHex, int... codes) {
        aesKey = ByteUtils.hexStringToBytes(aesKeyHex);
        abCodes = codes;
    }

    public void put(String path, byte[] body) {
        bodies.put(path, body);
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /**
     * @return the last uploaded event with this id, or null
     */
    public synchronized JSONObject event(String eventId) {
        JSONObject found = null;
        for (JSONObject event : events) {
            found = eventId.equals(event.optString("id")) ? event : found;
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        synchronized (this) {
            requests.add(new Request(exchange.getRequestMethod(), path, exchange.getRequestHeaders(), body));
        }
        int status = 200;
        byte[] reply;
        try {
            if (path.equals("/upload")) {
                reply = upload(body);
            } else if (path.equals("/ab")) {
                reply = abTesting(body);
            } else if (bodies.containsKey(path)) {
                reply = bodies.get(path);
            } else {
                status = 404;
                reply = new byte[0];
            }
        } catch (Exception e) {
            status = 500;
            reply = String.valueOf(e).getBytes();
        }
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /**
     * gzip JSON {"events":[..]}: keeps the events and answers "T"; an unreadable packet gets "F".
     */
    private byte[] upload(byte[] body) {
        try {
            JSONObject payload = new JSONObject(new String(readAll(new GZIPInputStream(new ByteArrayInputStream(body))), "UTF-8"));
            JSONArray list = payload.getJSONArray("events");
            synchronized (this) {
                for (int i = 0; i < list.length(); i++) {
                    events.add(list.getJSONObject(i));
                }
            }
            return "T".getBytes();
        } catch (Exception e) {
            return "F".getBytes();
        }
    }

    /**
     * Request: [3][length:4][app id:8][key version:1][AES body]. Answer: [length:4][status:2][AES codes],
     * status 1 for success, 200 for a packet that does not parse, 203 for a body that does not decrypt.
     */
    private byte[] abTesting(byte[] packet) throws Exception {
        if (packet.length < 15 || packet[0] != 3
                || ByteUtils.bytesToInt(Arrays.copyOfRange(packet, 1, 5), true) != packet.length) {
            return abAnswer(200, new byte[0]);
        }
        try {
            AesCipher.decrypt(Arrays.copyOfRange(packet, 14, packet.length), aesKey);
        } catch (Exception e) {
            return abAnswer(203, new byte[0]);
        }
        JSONArray codes = new JSONArray();
        for (int code : abCodes) {
            codes.put(new JSONObject().put("ab_code", code).put("status", 1));
        }
        String answer = new JSONObject().put("ab_codes", codes).put("session", 0).toString();
        return abAnswer(1, AesCipher.encrypt(answer.getBytes("UTF-8"), aesKey));
    }

    private static byte[] abAnswer(int status, byte[] data) {
        byte[] statusBytes = ByteUtils.intToBytes(status, true);
        return ByteUtils.concat(ByteUtils.intToBytes(data.length + 6, true),
                new byte[]{statusBytes[2], statusBytes[3]}, data);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
