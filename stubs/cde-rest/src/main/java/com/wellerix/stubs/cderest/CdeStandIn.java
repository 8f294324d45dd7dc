// Stand-in for a data engineering virtual cluster's REST API and its gateway token service (stubs/cde-rest), the
// calls the agent's CDE discovery makes through AirflowClient, and for the private cloud console's cluster-detail
// call that CdpConsoleService makes. It answers from the users, environments, resources and jobs of the state file
// it was started with; each gateway token it hands out is kept and checked on every virtual cluster call.
// Start:
//   java -jar stubs/cde-rest/target/cde-rest-standin-1.0.0-SNAPSHOT-all.jar --port 18443 --state-file cde.json \
//        [--tls-keystore server.p12 --tls-password <password>]
package com.wellerix.stubs.cderest;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wellerix.stubs.rest.RestStandIn;
import com.wellerix.stubs.rest.StandInServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves, on the loopback address:
 * <ul>
 *   <li>{@code GET /gateway/authtkn/knoxtoken/api/v1/token} with Basic credentials: a new token as
 *       {@code {"access_token", "token_type", "expires_in"}};</li>
 *   <li>{@code GET /dex/api/v1/jobs} with {@code limit}, {@code offset}, {@code orderby}, {@code orderasc} and
 *       {@code filter=<field>[eq]<value>}: {@code {"jobs": [...], "meta": {"hasNext", "limit", "offset", "count"}}};</li>
 *   <li>{@code GET /dex/api/v1/resources} with {@code limit}, {@code offset} and {@code includeFiles}:
 *       {@code {"resources": [{"name", "type", "files": [{"path", "isFolder", "length"}]}], "meta": {...}}};</li>
 *   <li>{@code GET /dex/api/v1/resources/{name}/{file path}}: the file's bytes;</li>
 *   <li>{@code GET /api/v1/environments/cluster-detail?environmentCrn=...} with Basic credentials:
 *       {@code {"cmUrl", "exposedServices": [{"name", "type"}]}} of that environment.</li>
 * </ul>
 * The virtual cluster calls need a Bearer token from the token call. The state file holds one JSON object:
 * {@code users} (user name to password; when absent, any user name is let in), {@code environments}
 * ({@code crn}, {@code cmUrl}, {@code exposedServices}), {@code resources} ({@code name}, {@code type}, and
 * {@code files} mapping each file path to its text) and {@code jobs} (as the jobs API lists them, with
 * {@code name}, {@code type}, {@code airflow}, {@code mounts} and {@code schedule}).
 */
public class CdeStandIn extends RestStandIn {

    private static final String TOKEN_PATH = "/gateway/authtkn/knoxtoken/api/v1/token";
    private static final String CLUSTER_DETAIL_PATH = "/api/v1/environments/cluster-detail";
    private static final String VC_API = "/dex/api/v1/";
    private static final Duration TOKEN_TTL = Duration.ofHours(1);
    private static final Pattern EQ_FILTER = Pattern.compile("(\\w+)\\[eq](.*)");
    private static final SecureRandom RANDOM = new SecureRandom();

    private final ObjectMapper mapper = StandInServer.MAPPER;
    private final Map<String, String> users = new HashMap<>();
    private final Map<String, JsonNode> environments = new HashMap<>();
    /** Resource name to its files, each file path to its bytes. */
    private final Map<String, Map<String, byte[]>> resourceFiles = new LinkedHashMap<>();
    private final Map<String, String> resourceTypes = new HashMap<>();
    private final List<JsonNode> jobs = new ArrayList<>();
    /** Handed-out tokens and the instant each expires. */
    private final Map<String, Instant> tokens = new ConcurrentHashMap<>();

    public CdeStandIn(Path stateFile) throws IOException {
        JsonNode state = stateFile == null ? mapper.createObjectNode() : mapper.readTree(stateFile.toFile());
        state.path("users").fields().forEachRemaining(user -> users.put(user.getKey(), user.getValue().asText()));
        state.path("environments").forEach(environment -> environments.put(environment.path("crn").asText(), environment));
        for (JsonNode resource : state.path("resources")) {
            String name = resource.path("name").asText();
            Map<String, byte[]> files = new LinkedHashMap<>();
            resource.path("files").fields().forEachRemaining(
                    file -> files.put(file.getKey(), file.getValue().asText().getBytes(StandardCharsets.UTF_8)));
            resourceFiles.put(name, files);
            resourceTypes.put(name, resource.path("type").asText("files"));
        }
        state.path("jobs").forEach(jobs::add);
    }

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        StandInServer.run(args, "CDE stand-in", CdeStandIn::new);
    }

    @Override
    protected void route(HttpServer server) {
        server.createContext("/", this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> query = StandInServer.query(exchange.getRequestURI().getRawQuery());
            if (!exchange.getRequestMethod().equals("GET")) {
                sendError(exchange, 405, "method not allowed");
            } else if (path.equals(TOKEN_PATH)) {
                if (basicUser(exchange) == null) {
                    sendError(exchange, 401, "Unauthorized");
                    return;
                }
                String token = newToken();
                tokens.put(token, Instant.now().plus(TOKEN_TTL));
                ObjectNode body = mapper.createObjectNode();
                body.put("access_token", token);
                body.put("token_type", "Bearer");
                body.put("expires_in", Instant.now().plus(TOKEN_TTL).toEpochMilli());
                StandInServer.send(exchange, 200, body);
            } else if (path.equals(CLUSTER_DETAIL_PATH)) {
                JsonNode environment = environments.get(query.get("environmentCrn"));
                if (basicUser(exchange) == null) {
                    sendError(exchange, 401, "Unauthorized");
                } else if (environment == null) {
                    sendError(exchange, 404, "environment not found: " + query.get("environmentCrn"));
                } else {
                    ObjectNode body = mapper.createObjectNode();
                    body.set("cmUrl", environment.path("cmUrl"));
                    body.set("exposedServices", environment.path("exposedServices").isArray()
                            ? environment.get("exposedServices") : mapper.createArrayNode());
                    StandInServer.send(exchange, 200, body);
                }
            } else if (path.startsWith(VC_API)) {
                if (!hasValidToken(exchange)) {
                    sendError(exchange, 401, "invalid or missing token");
                    return;
                }
                handleVirtualCluster(exchange, path.substring(VC_API.length()), query);
            } else {
                sendError(exchange, 404, "not found: " + path);
            }
        } catch (IllegalArgumentException e) {
            sendError(exchange, 400, e.getMessage());
        } finally {
            // closed after the catch blocks, which still answer through it
            exchange.close();
        }
    }

    private void handleVirtualCluster(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        if (path.equals("jobs")) {
            List<JsonNode> selected = new ArrayList<>();
            String filter = query.get("filter");
            Matcher eq = EQ_FILTER.matcher(filter == null ? "" : filter);
            if (filter != null && !eq.matches()) {
                throw new IllegalArgumentException("unsupported filter: " + filter);
            }
            for (JsonNode job : jobs) {
                if (filter == null || job.path(eq.group(1)).asText().equals(eq.group(2))) {
                    selected.add(job);
                }
            }
            String orderBy = query.getOrDefault("orderby", "name");
            Comparator<JsonNode> order = Comparator.comparing(job -> job.path(orderBy).asText());
            selected.sort("false".equals(query.get("orderasc")) ? order.reversed() : order);
            sendPage(exchange, "jobs", selected, query);
        } else if (path.equals("resources")) {
            boolean includeFiles = "true".equals(query.get("includeFiles"));
            List<JsonNode> resources = new ArrayList<>();
            resourceFiles.forEach((name, files) -> resources.add(describe(name, files, includeFiles)));
            sendPage(exchange, "resources", resources, query);
        } else if (path.startsWith("resources/") && path.indexOf('/', "resources/".length()) > 0) {
            String rest = path.substring("resources/".length());
            String name = StandInServer.decodeSegment(rest.substring(0, rest.indexOf('/')));
            String filePath = StandInServer.decodePath(rest.substring(rest.indexOf('/') + 1));
            Map<String, byte[]> files = resourceFiles.get(name);
            byte[] content = files == null ? null : files.get(filePath);
            if (content == null) {
                sendError(exchange, 404, "file not found: " + name + "/" + filePath);
                return;
            }
            StandInServer.send(exchange, 200, "application/octet-stream", content);
        } else {
            sendError(exchange, 404, "not found: " + VC_API + path);
        }
    }

    /** A resource as the listing shows it: its files and, before them, each folder their paths pass through. */
    private JsonNode describe(String name, Map<String, byte[]> files, boolean includeFiles) {
        ObjectNode resource = mapper.createObjectNode();
        resource.put("name", name);
        resource.put("type", resourceTypes.get(name));
        if (includeFiles) {
            TreeSet<String> folders = new TreeSet<>();
            files.keySet().forEach(file -> {
                for (int slash = file.indexOf('/'); slash > 0; slash = file.indexOf('/', slash + 1)) {
                    folders.add(file.substring(0, slash));
                }
            });
            ArrayNode listing = resource.putArray("files");
            folders.forEach(folder -> listing.addObject().put("path", folder).put("isFolder", true));
            files.forEach((file, content) -> listing.addObject().put("path", file).put("isFolder", false)
                    .put("length", content.length));
        }
        return resource;
    }

    private void sendPage(HttpExchange exchange, String listField, List<JsonNode> items, Map<String, String> query)
            throws IOException {
        int limit = Integer.parseInt(query.getOrDefault("limit", "20"));
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        if (limit < 1 || offset < 0) {
            throw new IllegalArgumentException("invalid limit or offset");
        }
        ObjectNode body = mapper.createObjectNode();
        ArrayNode page = body.putArray(listField);
        items.stream().skip(offset).limit(limit).forEach(page::add);
        ObjectNode meta = body.putObject("meta");
        meta.put("hasNext", offset + page.size() < items.size());
        meta.put("limit", limit);
        meta.put("offset", offset);
        meta.put("count", items.size());
        StandInServer.send(exchange, 200, body);
    }

    /** The user of valid Basic credentials, or null. */
    private String basicUser(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        String[] credentials = new String(Base64.getDecoder().decode(header.substring("Basic ".length()).trim()),
                StandardCharsets.UTF_8).split(":", 2);
        boolean valid = credentials.length == 2 && !credentials[0].isBlank()
                && (users.isEmpty() || credentials[1].equals(users.get(credentials[0])));
        return valid ? credentials[0] : null;
    }

    private boolean hasValidToken(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Bearer ")) {
            return false;
        }
        Instant expiry = tokens.get(header.substring("Bearer ".length()).trim());
        return expiry != null && expiry.isAfter(Instant.now());
    }

    private static String newToken() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private void sendError(HttpExchange exchange, int status, String message) throws IOException {
        ObjectNode body = mapper.createObjectNode();
        body.put("status", "error");
        body.put("message", message);
        StandInServer.send(exchange, status, body);
    }

}
