// Stand-in for the HashiCorp Vault HTTP API (stubs/vault-server), the calls spring-vault's VaultTemplate makes for
// the vault extension: KV version 2 under "secret/", auth/token/create and auth/token/lookup-self, each checked against
// the X-Vault-Token header. Start:
//   java -jar stubs/vault-server/target/vault-server-standin-1.0.0-SNAPSHOT-all.jar --port 18200 --root-token <token> [--file secrets.json]
package com.wellerix.stubs.vaultserver;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves "/v1/secret/data/{path}" (GET reads the latest version, POST/PUT writes a version with an optional
 * "options.cas", DELETE deletes the latest version), "/v1/auth/token/create" (POST) and "/v1/auth/token/lookup-self"
 * (GET). Every request needs the root token or an unexpired token created here. Errors answer as Vault does:
 * {"errors": [...]}.
 */
public class VaultServer {

    private static final String API_PREFIX = "/v1/";
    private static final String KV_DATA_PREFIX = "secret/data/";
    private static final String TOKEN_CREATE = "auth/token/create";
    private static final String TOKEN_LOOKUP_SELF = "auth/token/lookup-self";
    /** Vault's default TTL for tokens created without one. */
    private static final Duration DEFAULT_TOKEN_TTL = Duration.ofHours(768);
    private static final Pattern DURATION_PART = Pattern.compile("(\\d+)(ms|s|m|h|d)");
    private static final String TOKEN_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final KvStore store;
    private final String rootToken;
    /** Created tokens and the instant each expires. */
    private final Map<String, Instant> tokens = new ConcurrentHashMap<>();
    private final ObjectMapper mapper = new ObjectMapper();
    private HttpServer server;

    public VaultServer(KvStore store, String rootToken) {
        this.store = store;
        this.rootToken = rootToken;
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> options = new LinkedHashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.put(args[i], args[i + 1]);
        }
        if (!options.containsKey("--port")) {
            System.err.println("Usage: VaultServer --port <port> [--root-token <token>] [--file <secrets.json>]");
            System.exit(2);
        }
        String file = options.get("--file");
        String rootToken = options.getOrDefault("--root-token", newToken());
        VaultServer vaultServer = new VaultServer(new KvStore(file == null ? null : Path.of(file)), rootToken);
        int port = vaultServer.start(Integer.parseInt(options.get("--port")));
        System.out.println("Vault stand-in listening on http://localhost:" + port + " (root token " + rootToken + ")");
    }

    /**
     * Listens on the loopback address.
     *
     * @param port the port, or 0 for a free one
     * @return the port listened on
     */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Closed in finally, after the error answers below are written.
        try {
            String uriPath = exchange.getRequestURI().getPath();
            if (!uriPath.startsWith(API_PREFIX)) {
                send(exchange, 404, errors());
                return;
            }
            // Only the token's validity is checked. Any valid token, whatever its policies, may
            // read, write and delete every secret and create tokens. Vault instead enforces each
            // token's policies, and the default policy alone grants no access to secret/.
            if (!isValidToken(exchange.getRequestHeaders().getFirst("X-Vault-Token"))) {
                send(exchange, 403, errors("permission denied"));
                return;
            }
            String path = uriPath.substring(API_PREFIX.length());
            String method = exchange.getRequestMethod();
            if (path.equals(TOKEN_CREATE)) {
                if (!method.equals("POST") && !method.equals("PUT")) {
                    send(exchange, 405, errors("unsupported operation"));
                    return;
                }
                send(exchange, 200, createToken(readBody(exchange)));
            } else if (path.equals(TOKEN_LOOKUP_SELF) && method.equals("GET")) {
                send(exchange, 200, response(lookupToken(exchange.getRequestHeaders().getFirst("X-Vault-Token"))));
            } else if (path.startsWith(KV_DATA_PREFIX) && path.length() > KV_DATA_PREFIX.length()) {
                handleKvData(exchange, method, path.substring(KV_DATA_PREFIX.length()));
            } else {
                // Other KV version 2 routes end here with 404, such as secret/metadata/,
                // secret/delete/, secret/undelete/ and secret/destroy/. Vault serves all of them.
                send(exchange, 404, errors("no handler for route \"" + path + "\""));
            }
        } catch (JsonProcessingException | IllegalArgumentException e) {
            send(exchange, 400, errors(String.valueOf(e.getMessage())));
        } catch (RuntimeException e) {
            send(exchange, 500, errors(String.valueOf(e.getMessage())));
        } finally {
            exchange.close();
        }
    }

    private void handleKvData(HttpExchange exchange, String method, String secretPath) throws IOException {
        switch (method) {
            case "GET" -> {
                var secret = store.read(secretPath);
                if (secret.isPresent()) {
                    send(exchange, 200, response(secret.get()));
                } else {
                    // A path whose latest version is deleted gets the same empty errors body as a
                    // missing one. Vault answers a deleted version with 404 too, but with data
                    // null and that version's metadata.
                    send(exchange, 404, errors());
                }
            }
            case "POST", "PUT" -> {
                Map<String, Object> body = readBody(exchange);
                if (!(body.get("data") instanceof Map<?, ?> data)) {
                    send(exchange, 400, errors("no data provided"));
                    return;
                }
                Integer cas = null;
                if (body.get("options") instanceof Map<?, ?> options && options.get("cas") instanceof Number number) {
                    cas = number.intValue();
                }
                try {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> secretData = (Map<String, Object>) data;
                    send(exchange, 200, response(store.write(secretPath, secretData, cas)));
                } catch (KvStore.CheckAndSetException e) {
                    send(exchange, 400, errors(e.getMessage()));
                }
            }
            case "DELETE" -> {
                store.delete(secretPath);
                send(exchange, 204, null);
            }
            default -> send(exchange, 405, errors("unsupported operation"));
        }
    }

    private Map<String, Object> createToken(Map<String, Object> request) {
        Duration ttl = parseDuration(request.get("ttl"));
        Duration explicitMaxTtl = parseDuration(request.get("explicit_max_ttl"));
        if (ttl == null) {
            ttl = DEFAULT_TOKEN_TTL;
        }
        if (explicitMaxTtl != null && explicitMaxTtl.compareTo(ttl) < 0) {
            ttl = explicitMaxTtl;
        }
        // Any valid caller may choose the new token's id and any policies. Vault lets only a root
        // token set id, and it limits a non-root caller to a subset of its own policies.
        String token = request.get("id") instanceof String id && !id.isBlank() ? id : newToken();
        tokens.put(token, Instant.now().plus(ttl));

        Object policies = request.get("policies") instanceof List<?> list && !list.isEmpty() ? list : List.of("default");
        Map<String, Object> auth = new LinkedHashMap<>();
        auth.put("client_token", token);
        auth.put("accessor", newToken());
        auth.put("policies", policies);
        auth.put("token_policies", policies);
        auth.put("lease_duration", ttl.toSeconds());
        auth.put("renewable", !Boolean.FALSE.equals(request.get("renewable")));
        auth.put("token_type", "service");
        auth.put("orphan", false);
        Map<String, Object> response = response(null);
        response.put("auth", auth);
        return response;
    }

    /**
     * What spring-vault's session manager asks of its token at login: the root token never expires; a created token
     * lives until its expiry. Tokens are not renewed here, so none reads as renewable.
     */
    private Map<String, Object> lookupToken(String token) {
        boolean root = token.equals(rootToken);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", token);
        data.put("policies", List.of(root ? "root" : "default"));
        data.put("ttl", root ? 0 : Math.max(0, Duration.between(Instant.now(), tokens.get(token)).toSeconds()));
        data.put("renewable", false);
        data.put("type", "service");
        return data;
    }

    private boolean isValidToken(String token) {
        if (token == null || token.isEmpty()) {
            return false;
        }
        if (token.equals(rootToken)) {
            return true;
        }
        Instant expiry = tokens.get(token);
        if (expiry != null && expiry.isBefore(Instant.now())) {
            tokens.remove(token);
            return false;
        }
        return expiry != null;
    }

    /** Vault durations: plain seconds ("60") or parts such as "1h30m", "60s". */
    static Duration parseDuration(Object value) {
        if (value instanceof Number number) {
            return Duration.ofSeconds(number.longValue());
        }
        if (!(value instanceof String text) || text.isBlank()) {
            return null;
        }
        if (text.chars().allMatch(Character::isDigit)) {
            return Duration.ofSeconds(Long.parseLong(text));
        }
        Matcher matcher = DURATION_PART.matcher(text);
        Duration duration = Duration.ZERO;
        int end = 0;
        while (matcher.find() && matcher.start() == end) {
            long amount = Long.parseLong(matcher.group(1));
            duration = duration.plus(switch (matcher.group(2)) {
                case "ms" -> Duration.ofMillis(amount);
                case "s" -> Duration.ofSeconds(amount);
                case "m" -> Duration.ofMinutes(amount);
                case "h" -> Duration.ofHours(amount);
                default -> Duration.ofDays(amount);
            });
            end = matcher.end();
        }
        if (end != text.length()) {
            throw new IllegalArgumentException("invalid duration \"" + text + "\"");
        }
        return duration;
    }

    private static String newToken() {
        StringBuilder token = new StringBuilder("hvs.");
        for (int i = 0; i < 24; i++) {
            token.append(TOKEN_CHARS.charAt(RANDOM.nextInt(TOKEN_CHARS.length())));
        }
        return token.toString();
    }

    private Map<String, Object> response(Map<String, Object> data) {
        Map<String, Object> response = new LinkedHashMap<>();
        // request_id is 24 random letters and digits here, whereas Vault sends a UUID.
        response.put("request_id", newToken().substring(4));
        response.put("lease_id", "");
        response.put("renewable", false);
        response.put("lease_duration", 0);
        response.put("data", data);
        response.put("wrap_info", null);
        response.put("warnings", null);
        response.put("auth", null);
        return response;
    }

    private static Map<String, Object> errors(String... messages) {
        return Map.of("errors", List.of(messages));
    }

    private Map<String, Object> readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            byte[] bytes = in.readAllBytes();
            if (bytes.length == 0) {
                return Map.of();
            }
            return mapper.readValue(bytes, new TypeReference<Map<String, Object>>() { });
        }
    }

    private void send(HttpExchange exchange, int status, Map<String, Object> body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        byte[] bytes = mapper.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
