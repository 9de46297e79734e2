package com.renvozo.pushkit;

import com.renvozo.pushkit.server.PushServer;

import io.moquette.broker.Server;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Properties;

/**
 * The push server replacement and its MQTT broker (moquette) on 127.0.0.1, started once for the
 * test run and left running, with the kit's hosts pointed at it through "pushkit.host".
 */
public final class PushServers {
    private static PushServer server;

    public static synchronized PushServer start() throws IOException {
        if (server == null) {
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            Properties config = new Properties();
            config.setProperty("host", "127.0.0.1");
            config.setProperty("port", Integer.toString(port));
            config.setProperty("websocket_port", "disabled");
            config.setProperty("persistence_enabled", "false");
            config.setProperty("allow_anonymous", "true");
            new Server().startServer(config);
            server = new PushServer("127.0.0.1:" + port);
            System.setProperty("pushkit.host", server.getUrl());
        }
        return server;
    }
}
