// Stand-in for the on-premises replication manager's REST API server (stubs/rm-server), for the
// master's on-premises replication client (014 replicationmanager.commands.onprem: the
// ReplicationManagerRestClient and ClouderaManagerRestClient behind ReplicationManagerOnPremClient)
// and the agent's cluster registration command. It serves /dmx/api: the XSRF token from buildInfo,
// cluster registration and listing, cloud credentials, policies and cluster jobs, and proxies
// /dmx/api/cm/proxy/<crn>/api/** to the cluster manager that the cluster with that crn was
// registered from. Start:
//   java -jar stubs/rm-server/target/rm-server-standin-1.0.0-SNAPSHOT-all.jar --port 18443 --state-file rm-state.json
package com.wellerix.stubs.rmserver;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wellerix.stubs.rest.RestStandIn;
import com.wellerix.stubs.rest.StandInServer;
import com.wellerix.stubs.rmserver.ClusterManagerConnection.ClusterManagerException;
import com.wellerix.stubs.rmserver.RmState.RegisteredCluster;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every call needs basic credentials of a state user (when the state has users). Every call but
 * buildInfo also needs an XSRF token that buildInfo handed out, both as the XSRF-TOKEN cookie and
 * as the X-XSRF-TOKEN header.
 */
public class RmServer extends RestStandIn {

    private static final String API_ROOT = "/dmx/api/";
    private static final String XSRF = "XSRF-TOKEN";

    private final ReplicationManager replicationManager;
    private final ObjectMapper mapper;
    private final Set<String> xsrfTokens = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();

    public RmServer(RmState state, File stateFile) {
        this.mapper = mapper();
        this.replicationManager = new ReplicationManager(state, stateFile, mapper);
    }

    private static ObjectMapper mapper() {
        return new ObjectMapper()
                .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                .enable(SerializationFeature.INDENT_OUTPUT);
    }

    /**
     * Reads the state file; a missing file gives an empty state that is written there on change.
     */
    public static RmState loadState(File file) throws IOException {
        return file != null && file.isFile() ? mapper().readValue(file, RmState.class) : new RmState();
    }

    @Override
    protected void route(HttpServer server) {
        server.createContext("/", this::handle);
    }

    public ReplicationManager getReplicationManager() {
        return replicationManager;
    }

    private void handle(HttpExchange exchange) throws IOException {
        ApiResponse response;
        try {
            response = answer(exchange);
        } catch (IOException | RuntimeException e) {
            response = ApiResponse.error(e instanceof IllegalArgumentException || e instanceof IOException ? 400 : 500,
                    String.valueOf(e.getMessage()));
        }
        if (response.body() instanceof byte[] bytes) {
            StandInServer.send(exchange, response.status(), response.contentType(), bytes);
        } else {
            StandInServer.send(exchange, response.status(), "application/json", mapper.writeValueAsBytes(response.body()));
        }
    }

    private ApiResponse answer(HttpExchange exchange) throws IOException {
        if (!isAuthorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"replication-manager\"");
            return ApiResponse.error(401, "Bad credentials");
        }
        URI uri = exchange.getRequestURI();
        String rawPath = uri.getRawPath();
        if (!rawPath.startsWith(API_ROOT)) {
            return ApiResponse.error(404, "No resource at " + rawPath);
        }
        String method = exchange.getRequestMethod();
        String below = rawPath.substring(API_ROOT.length()).replaceAll("/+$", "");
        if (below.equals("buildInfo") && method.equals("GET")) {
            byte[] seed = new byte[16];
            random.nextBytes(seed);
            String token = HexFormat.of().formatHex(seed);
            xsrfTokens.add(token);
            exchange.getResponseHeaders().add("Set-Cookie", XSRF + "=" + token + "; Path=/; SameSite=Strict");
            return replicationManager.buildInfo();
        }
        if (!hasXsrfToken(exchange)) {
            return ApiResponse.error(403, "Missing or unknown XSRF token; get one from " + API_ROOT + "buildInfo");
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (below.startsWith("cm/proxy/")) {
            return proxy(exchange, below.substring("cm/proxy/".length()), uri.getRawQuery(), body);
        }
        List<String> path = List.of(below.split("/")).stream().map(StandInServer::decodeSegment).toList();
        String route = method + " " + shape(path);
        return switch (route) {
            case "GET clusters" -> replicationManager.listClusters();
            case "POST cm/registerClusters" -> replicationManager.registerClusters(json(body));
            case "GET policies" -> replicationManager.listPolicies();
            case "POST clusters/*/policy/*/submit" -> replicationManager.submitPolicy(path.get(1), path.get(3), json(body));
            case "POST clusters/*/policy/*" -> path.get(3).equals("test") ? replicationManager.testPolicy(path.get(1), json(body))
                    : ApiResponse.error(404, "No resource for " + method + " " + rawPath);
            case "DELETE clusters/*/policy/*" -> replicationManager.deletePolicy(path.get(1), path.get(3));
            case "GET clusters/*/job" -> replicationManager.clusterJob(path.get(1), StandInServer.query(uri.getRawQuery()).get("commandId"));
            case "GET cluster/*/credName/*" -> replicationManager.credentialsByName(path.get(1), path.get(3));
            case "POST store/credential" -> replicationManager.createCredential(json(body));
            default -> ApiResponse.error(404, "No resource for " + method + " " + rawPath);
        };
    }

    /**
     * The path with the segments that carry values (cluster and policy names) replaced by "*".
     */
    private static String shape(List<String> path) {
        if (path.size() >= 2 && (path.get(0).equals("clusters") || path.get(0).equals("cluster"))) {
            StringBuilder shape = new StringBuilder(path.get(0)).append("/*");
            for (int i = 2; i < path.size(); i++) {
                boolean value = i == 3 && (path.get(2).equals("policy") || path.get(2).equals("credName"));
                shape.append('/').append(value ? "*" : path.get(i));
            }
            return shape.toString();
        }
        return String.join("/", path);
    }

    /**
     * Forwards "&lt;crn&gt;/api/&lt;rest&gt;" to "&lt;cm url&gt;/api/&lt;rest&gt;" of the cluster registered with
     * that crn, with the credentials it was registered with, and hands back what the cluster
     * manager answered.
     */
    private ApiResponse proxy(HttpExchange exchange, String crnAndRest, String rawQuery, byte[] body) {
        int slash = crnAndRest.indexOf('/');
        String crn = StandInServer.decodeSegment(slash < 0 ? crnAndRest : crnAndRest.substring(0, slash));
        String rest = slash < 0 ? "" : crnAndRest.substring(slash + 1);
        Optional<RegisteredCluster> cluster = replicationManager.cluster(crn);
        if (cluster.isEmpty()) {
            return ApiResponse.error(404, "No matching entity found for cluster " + crn);
        }
        if (!rest.equals("api") && !rest.startsWith("api/")) {
            return ApiResponse.error(404, "The proxy serves only the cluster manager's api below " + crn + "/api");
        }
        try {
            ClusterManagerConnection.Answer answer = replicationManager.connection(cluster.get())
                    .send(exchange.getRequestMethod(), rest.substring("api".length()), rawQuery,
                            exchange.getRequestHeaders().getFirst("Content-Type"), body);
            return new ApiResponse(answer.status(), answer.body(), answer.contentType());
        } catch (ClusterManagerException e) {
            return ApiResponse.error(502, e.getMessage());
        }
    }

    private boolean hasXsrfToken(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("X-XSRF-TOKEN");
        if (header == null || !xsrfTokens.contains(header)) {
            return false;
        }
        List<String> cookies = Optional.ofNullable(exchange.getRequestHeaders().get("Cookie")).orElse(List.of());
        return cookies.stream()
                .flatMap(line -> List.of(line.split("[;,]")).stream())
                .map(String::trim)
                .anyMatch(cookie -> cookie.equals(XSRF + "=" + header) || cookie.equals(XSRF + "=\"" + header + "\""));
    }

    private boolean isAuthorized(String authorization) {
        List<RmState.User> users = replicationManager.getState().getUsers();
        if (users.isEmpty()) {
            return true;
        }
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return false;
        }
        String credentials = new String(Base64.getDecoder().decode(authorization.substring("Basic ".length()).trim()), StandardCharsets.UTF_8);
        int colon = credentials.indexOf(':');
        String name = colon < 0 ? credentials : credentials.substring(0, colon);
        String password = colon < 0 ? "" : credentials.substring(colon + 1);
        return users.stream().anyMatch(user -> name.equals(user.getName()) && password.equals(user.getPassword()));
    }

    private JsonNode json(byte[] body) throws IOException {
        if (body.length == 0) {
            throw new IllegalArgumentException("A JSON body is required");
        }
        return mapper.readTree(body);
    }

    /**
     * Arguments: --port &lt;port&gt; and optionally --state-file &lt;file&gt; (users, registered clusters,
     * credentials and policies; kept up to date while the server runs) and --tls-keystore
     * &lt;server.p12&gt; --tls-password &lt;password&gt; to serve HTTPS.
     */
    public static void main(String[] args) throws IOException, GeneralSecurityException {
        StandInServer.run(args, "rm-server (replication manager API at /dmx/api)", stateFile -> {
            File file = stateFile == null ? null : stateFile.toFile();
            return new RmServer(loadState(file), file);
        });
    }
}
