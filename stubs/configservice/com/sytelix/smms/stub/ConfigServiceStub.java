/*
 * Every GetCompany request gets the same reply whatever its method, query or body: a single entry
 * with the version given to the constructor and the fixed ZIP_URL, wrapped as a JSON string under
 * d, as VersionModel reads it. The zip is rebuilt from the pages folder, resolved against the
 * working directory, on each download.
 */
package com.sytelix.smms.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the company's config service, not the real one. A loopback HTTP server that the
 * app reaches through the JVM's proxy settings (pointProxyHere): GetCompany answers the pages
 * version and their download link, and that link serves a zip made of stubs/configservice/pages.
 */
public class ConfigServiceStub {
    public static final int HTML_VERSION = 3;
    public static final String ZIP_URL = "http://config.example/html.zip";
    private static final Path PAGES = Paths.get("stubs/configservice/pages");

    private final int mHtmlVersion;
    private HttpServer mServer;

    public ConfigServiceStub(int htmlVersion) {
        mHtmlVersion = htmlVersion;
    }

    public ConfigServiceStub start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/ConfigService.svc/GetCompany", exchange -> {
            String data = "{\"data\":[{\"HtmlVersion\":" + mHtmlVersion + ",\"HtmlDown\":\"" + ZIP_URL + "\"}]}";
            send(exchange, "application/json", new Gson().toJson(Collections.singletonMap("d", data)).getBytes(StandardCharsets.UTF_8));
        });
        mServer.createContext("/html.zip", exchange -> send(exchange, "application/zip", zipPages()));
        mServer.start();
        return this;
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    /** Sends the JVM's plain http traffic (OkHttp's default ProxySelector) to this server. */
    public void pointProxyHere() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        mServer.stop(0);
    }

    private static byte[] zipPages() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> walk = Files.walk(PAGES)) {
            List<Path> files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
            for (Path file : files) {
                zip.putNextEntry(new ZipEntry(PAGES.relativize(file).toString().replace('\\', '/')));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
