// Shared plumbing of the REST stand-ins under stubs/ (ranger-rest, cde-rest, git-rest), which stand in for servers
// the agent calls: command-line options, a server on the loopback address (HTTPS when given a key store), query and
// path decoding, and JSON answers.
package com.wellerix.stubs.rest;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    public static final ObjectMapper MAPPER = new ObjectMapper();

    private StandInServer() {
    }

    /** Makes a stand-in from its state file (null when none is given). */
    public interface Factory {
        RestStandIn create(Path stateFile) throws IOException;
    }

    /**
     * Runs a stand-in from the command line "--port <port> [--state-file <file>] [--tls-keystore <server.p12>
     * --tls-password <password>]"; without a port the usage is printed and the program ends.
     */
    public static void run(String[] args, String title, Factory factory) throws IOException, GeneralSecurityException {
        Map<String, String> options = new LinkedHashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.put(args[i], args[i + 1]);
        }
        if (!options.containsKey("--port")) {
            System.err.println("Usage: --port <port> [--state-file <file.json>] [--tls-keystore <server.p12> --tls-password <password>]");
            System.exit(2);
        }
        String stateFile = options.get("--state-file");
        int port = factory.create(stateFile == null ? null : Path.of(stateFile)).start(Integer.parseInt(options.get("--port")),
                options.get("--tls-keystore"), options.get("--tls-password"));
        System.out.println(title + " listening on " + (options.containsKey("--tls-keystore") ? "https" : "http")
                + "://localhost:" + port);
    }

    /**
     * A server on the loopback address, not yet started.
     *
     * @param port     the port, or 0 for a free one
     * @param keystore a PKCS12 key store with the server's key and certificate, or null for plain HTTP
     */
    public static HttpServer create(int port, String keystore, String password) throws IOException, GeneralSecurityException {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        if (keystore == null) {
            return HttpServer.create(address, 0);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(KeyStore.getInstance(new File(keystore), password.toCharArray()), password.toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer httpsServer = HttpsServer.create(address, 0);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        return httpsServer;
    }

    /** The decoded parameters of a raw query string (or form body); null gives none. */
    public static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null && !rawQuery.isEmpty()) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    /** Decodes one path segment; a "+" stays a "+". */
    public static String decodeSegment(String segment) {
        return URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** Decodes a raw path of several segments, keeping its slashes. */
    public static String decodePath(String rawPath) {
        StringBuilder path = new StringBuilder();
        for (String segment : rawPath.split("/", -1)) {
            path.append(path.isEmpty() ? "" : "/").append(decodeSegment(segment));
        }
        return path.toString();
    }

    public static void send(HttpExchange exchange, int status, JsonNode body) throws IOException {
        send(exchange, status, "application/json", MAPPER.writeValueAsBytes(body));
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
