/*
 * Stand-in for the A-GPS assistance server, which these machines cannot reach: an HTTP server on
 * 127.0.0.1 that serves the bytes of the file it is given, at any path, with their length, and
 * answers 404 while the file is missing.
 */
package com.norrifen.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class StandInAgpsServer {
    private final HttpServer server;

    public StandInAgpsServer(File file) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            if (!file.exists()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/agps";
    }

    public void stop() {
        server.stop(0);
    }
}
