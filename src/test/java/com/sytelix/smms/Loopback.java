/*
 * Serves canned files and records requests for tests that need a real HTTP peer. Tests fill files
 * before calling and read paths and posts afterwards; all three collections are thread-safe
 * because the handler runs on pool threads.
 */
package com.sytelix.smms;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Test helper: an HTTP server on 127.0.0.1. GET answers files by path, else 404 (after 300 ms for /slow);
 * POST keeps its body and answers 200, or 500 at /fail. Every request path is kept in order.
 */
public class Loopback {
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final List<String> paths = new CopyOnWriteArrayList<>();
    public final List<String> posts = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public Loopback() throws IOException {
        // Port 0 lets the OS pick a free port; url reads the bound port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets a /slow request sleep without holding up the other requests in the
        // same batch.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            paths.add(path);
            byte[] body = files.get(path);
            int code = body != null ? 200 : 404;
            if (exchange.getRequestMethod().equals("POST")) {
                // ISO-8859-1 maps each byte to one char, so multipart bodies can be searched as
                // text.
                posts.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
                code = path.equals("/fail") ? 500 : 200;
            } else if (path.equals("/slow")) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException ignored) {
                }
            }
            // Length -1 sends no body, as for a 404 or for a POST to a path with no file; a POST
            // to a stored path still gets that file back.
            exchange.sendResponseHeaders(code, body != null ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }
}
