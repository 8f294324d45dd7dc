// Stand-in for the maker's control-plane server that the com.wellerix.cdp.* clients call: a small
// HTTP server that keeps environments, datalakes, data hub clusters, data engineering services,
// replication policies and credentials in memory, and in a JSON state file when one is given.
package com.wellerix.cdp.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wellerix.cdp.client.CdpClient;
import com.wellerix.cdp.client.CdpRequestSigner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Serves {@code POST /api/v1/<service>/<operation>} on the loopback address.
 * <p>
 * The state is one JSON object with the arrays {@code environments}, {@code classicClusters},
 * {@code datalakes}, {@code datahubs}, {@code deServices}, {@code deVcs}, {@code databases},
 * {@code users}, {@code policies} and {@code credentials}.
 * Seed it by writing the state file before the start; created policies and credentials are added
 * to it. Access keys given with {@code --access-key id:privateKey} must sign their requests; when
 * none is given, any non-blank access key id is let in.
 * <p>
 * Start: {@code java -cp cdp-sdk-stub.jar:<jackson jars> com.wellerix.cdp.standin.ControlPlaneStandIn
 * --port 18443 --state-file /tmp/cp-state.json [--access-key id:key]}
 */
public class ControlPlaneStandIn {

    private static final String[] COLLECTIONS =
            {"environments", "classicClusters", "datalakes", "datahubs", "deServices", "deVcs", "databases", "users",
                "policies", "credentials"};

    private final HttpServer server;
    private final Path stateFile;
    private final Map<String, String> accessKeys;
    private final ObjectNode state;

    public ControlPlaneStandIn(int port, Path stateFile, Map<String, String> accessKeys) throws IOException {
        this.stateFile = stateFile;
        this.accessKeys = Map.copyOf(accessKeys);
        this.state = loadState(stateFile);
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.server.createContext("/api/v1/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = 0;
        Path stateFile = null;
        Map<String, String> keys = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(args[i + 1]);
                case "--state-file" -> stateFile = Path.of(args[i + 1]);
                case "--access-key" -> {
                    String[] idAndKey = args[i + 1].split(":", 2);
                    keys.put(idAndKey[0], idAndKey.length > 1 ? idAndKey[1] : "");
                }
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        ControlPlaneStandIn standIn = new ControlPlaneStandIn(port, stateFile, keys);
        standIn.start();
        System.out.println("Control-plane stand-in listening on http://localhost:" + standIn.getPort());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The live state; a test or a seeding step may add entries to its arrays.
     */
    public synchronized ObjectNode getState() {
        return state;
    }

    private static ObjectNode loadState(Path stateFile) throws IOException {
        ObjectNode loaded = stateFile != null && Files.exists(stateFile)
                ? (ObjectNode) CdpClient.MAPPER.readTree(stateFile.toFile())
                : CdpClient.MAPPER.createObjectNode();
        for (String collection : COLLECTIONS) {
            if (!loaded.has(collection)) {
                loaded.putArray(collection);
            }
        }
        return loaded;
    }

    private void saveState() throws IOException {
        if (stateFile != null) {
            CdpClient.MAPPER.writerWithDefaultPrettyPrinter().writeValue(stateFile.toFile(), state);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String requestId = UUID.randomUUID().toString();
        try {
            String path = exchange.getRequestURI().getPath();
            if (!"POST".equals(exchange.getRequestMethod())) {
                reply(exchange, 405, error("METHOD_NOT_ALLOWED", "Only POST is served", requestId));
                return;
            }
            String authError = checkSignature(exchange, path);
            if (authError != null) {
                reply(exchange, 401, error("UNAUTHENTICATED", authError, requestId));
                return;
            }
            String[] parts = path.substring("/api/v1/".length()).split("/");
            if (parts.length != 2) {
                reply(exchange, 404, error("NOT_FOUND", "No operation at " + path, requestId));
                return;
            }
            JsonNode request;
            try (InputStream body = exchange.getRequestBody()) {
                byte[] bytes = body.readAllBytes();
                request = bytes.length == 0 ? CdpClient.MAPPER.createObjectNode() : CdpClient.MAPPER.readTree(bytes);
            }
            ObjectNode response;
            synchronized (this) {
                response = dispatch(parts[0], parts[1], request,
                        exchange.getRequestHeaders().getFirst(CdpRequestSigner.ACCESS_KEY_HEADER));
            }
            response.put("requestId", requestId);
            reply(exchange, 200, response);
        } catch (ServiceError e) {
            reply(exchange, e.status, error(e.code, e.getMessage(), requestId));
        } catch (RuntimeException e) {
            reply(exchange, 400, error("INVALID_ARGUMENT", String.valueOf(e.getMessage()), requestId));
        } finally {
            exchange.close();
        }
    }

    private String checkSignature(HttpExchange exchange, String path) {
        String accessKeyId = exchange.getRequestHeaders().getFirst(CdpRequestSigner.ACCESS_KEY_HEADER);
        if (accessKeyId == null || accessKeyId.isBlank()) {
            return "No access key id";
        }
        if (accessKeys.isEmpty()) {
            return null;
        }
        String privateKey = accessKeys.get(accessKeyId);
        if (privateKey == null) {
            return "Unknown access key id " + accessKeyId;
        }
        String date = exchange.getRequestHeaders().getFirst(CdpRequestSigner.DATE_HEADER);
        String signature = exchange.getRequestHeaders().getFirst(CdpRequestSigner.SIGNATURE_HEADER);
        if (date == null || !CdpRequestSigner.sign(privateKey, path, date).equals(signature)) {
            return "Signature does not match";
        }
        return null;
    }

    private ObjectNode dispatch(String service, String operation, JsonNode request, String accessKeyId) throws IOException {
        switch (service + "/" + operation) {
            case "environments/listEnvironments":
                return list("environments", "environments",
                        e -> matches(request, "cloudPlatform", e, "cloudPlatform"));
            case "environments/listClassicClusters":
                return list("classicClusters", "classicClusters", e -> matches(request, "address", e, "address"));
            case "iam/getUser":
                return getUser(request, accessKeyId);
            case "opdb/describeDatabase":
                return describeDatabase(request);
            case "datalake/listDatalakes":
                return list("datalakes", "datalakes", e -> environmentMatches(request, e));
            case "datalake/describeDatalake":
                return describe("datalakes", "datalakeName", request.path("datalakeName").asText(null), "datalake", "Datalake");
            case "datahub/listClusters":
                return list("datahubs", "clusters", e -> environmentMatches(request, e));
            case "datahub/describeCluster":
                return describe("datahubs", "clusterName", request.path("clusterName").asText(null), "cluster", "Cluster");
            case "de/listServices":
                return list("deServices", "services", e -> matches(request, "environmentName", e, "environmentName"));
            case "de/listVcs":
                return list("deVcs", "vcs", e -> matches(request, "clusterId", e, "clusterId"));
            case "de/describeVc":
                return describeVc(request);
            case "replicationmanager/listPolicies":
                advancePolicies();
                return list("policies", "policies", e -> matches(request, "clusterCrn", e, "clusterCrn"));
            case "replicationmanager/createPolicy":
                return createPolicy(request);
            case "replicationmanager/getCredentials":
                return getCredentials(request);
            case "replicationmanager/createAwsCredential":
                return createCredential(request, "AWS");
            case "replicationmanager/createAbfsCredential":
                return createCredential(request, "AZURE");
            default:
                throw new ServiceError(404, "NOT_FOUND", "Unknown operation " + service + "/" + operation);
        }
    }

    private static boolean matches(JsonNode request, String requestField, JsonNode entry, String entryField) {
        String wanted = request.path(requestField).asText(null);
        return wanted == null || wanted.isEmpty() || wanted.equals(entry.path(entryField).asText(null));
    }

    private boolean environmentMatches(JsonNode request, JsonNode entry) {
        String environmentName = request.path("environmentName").asText(null);
        if (environmentName == null || environmentName.isEmpty()) {
            return true;
        }
        String crn = entry.path("environmentCrn").asText(null);
        for (JsonNode environment : state.withArray("environments")) {
            if (environmentName.equals(environment.path("environmentName").asText())
                    && Objects.equals(crn, environment.path("crn").asText(null))) {
                return true;
            }
        }
        return false;
    }

    private ObjectNode list(String collection, String responseField, Predicate<JsonNode> filter) {
        ObjectNode response = CdpClient.MAPPER.createObjectNode();
        ArrayNode items = response.putArray(responseField);
        state.withArray(collection).forEach(entry -> {
            if (filter.test(entry)) {
                items.add(entry.deepCopy());
            }
        });
        return response;
    }

    private JsonNode find(String collection, String field, String value) {
        for (JsonNode entry : state.withArray(collection)) {
            if (value != null && value.equals(entry.path(field).asText(null))) {
                return entry;
            }
        }
        return null;
    }

    private ObjectNode describe(String collection, String field, String name, String responseField, String kind) {
        JsonNode entry = find(collection, field, name);
        if (entry == null) {
            throw new ServiceError(404, "NOT_FOUND", kind + " " + name + " not found");
        }
        ObjectNode response = CdpClient.MAPPER.createObjectNode();
        response.set(responseField, entry.deepCopy());
        return response;
    }

    /**
     * Without a user id, the user that owns the calling access key.
     */
    private ObjectNode getUser(JsonNode request, String accessKeyId) {
        String userId = request.path("userId").asText(null);
        JsonNode user = userId != null ? find("users", "userId", userId) : find("users", "accessKeyId", accessKeyId);
        if (user == null) {
            throw new ServiceError(404, "NOT_FOUND", "User " + (userId != null ? userId : "of access key " + accessKeyId) + " not found");
        }
        ObjectNode response = CdpClient.MAPPER.createObjectNode();
        response.set("user", user.deepCopy());
        return response;
    }

    private ObjectNode describeDatabase(JsonNode request) {
        String databaseName = request.path("databaseName").asText(null);
        for (JsonNode database : state.withArray("databases")) {
            if (Objects.equals(databaseName, database.path("databaseName").asText(null))
                    && matches(request, "environmentName", database, "environmentName")) {
                ObjectNode response = CdpClient.MAPPER.createObjectNode();
                response.set("databaseDetails", database.deepCopy());
                return response;
            }
        }
        throw new ServiceError(404, "NOT_FOUND", "Database " + databaseName + " not found");
    }

    private ObjectNode describeVc(JsonNode request) {
        String clusterId = request.path("clusterId").asText(null);
        String vcId = request.path("vcId").asText(null);
        for (JsonNode vc : state.withArray("deVcs")) {
            if (Objects.equals(clusterId, vc.path("clusterId").asText(null))
                    && Objects.equals(vcId, vc.path("vcId").asText(null))) {
                ObjectNode response = CdpClient.MAPPER.createObjectNode();
                response.set("vc", vc.deepCopy());
                return response;
            }
        }
        throw new ServiceError(404, "NOT_FOUND", "Virtual cluster " + vcId + " not found in service " + clusterId);
    }

    private ObjectNode createPolicy(JsonNode request) throws IOException {
        String name = request.path("policyName").asText(null);
        if (name == null || name.isBlank()) {
            throw new ServiceError(400, "INVALID_ARGUMENT", "policyName is required");
        }
        String clusterCrn = request.path("clusterCrn").asText(null);
        for (JsonNode policy : state.withArray("policies")) {
            if (name.equals(policy.path("name").asText()) && Objects.equals(clusterCrn, policy.path("clusterCrn").asText(null))) {
                throw new ServiceError(409, "ALREADY_EXISTS", "Policy " + name + " already exists");
            }
        }
        ObjectNode policy = state.withArray("policies").addObject();
        policy.put("name", name);
        policy.put("clusterCrn", clusterCrn);
        policy.put("status", "SUBMITTED");
        policy.set("policyDefinition", request.path("policyDefinition").deepCopy());
        policy.putArray("jobs");
        saveState();
        return CdpClient.MAPPER.createObjectNode();
    }

    /**
     * Each listing moves a policy one stage on, as its replication would: a SUBMITTED policy starts
     * a RUNNING job, the RUNNING job then ends and the policy SUCCEEDED. A policy whose classic cluster lists its
     * {@code services} without the one replicated fails at once. Ended policies stay.
     */
    private void advancePolicies() throws IOException {
        boolean changed = false;
        for (JsonNode entry : state.withArray("policies")) {
            ObjectNode policy = (ObjectNode) entry;
            ArrayNode jobs = policy.withArray("jobs");
            switch (policy.path("status").asText()) {
                case "SUBMITTED" -> {
                    ObjectNode job = jobs.addObject();
                    job.put("jobId", policy.path("name").asText() + "-job-" + jobs.size());
                    job.put("startTime", Instant.now().toString());
                    job.put("trackingInfo", "Replicating " + policy.path("policyDefinition").path("sourceDataset"));
                    String missingService = missingSourceService(policy);
                    if (missingService != null) {
                        job.put("status", "FAILED");
                        job.put("endTime", Instant.now().toString());
                        job.put("message", "The source cluster has no " + missingService + " service.");
                        policy.put("status", "FAILED");
                    } else {
                        job.put("status", "RUNNING");
                        policy.put("status", "RUNNING");
                    }
                    changed = true;
                }
                case "RUNNING" -> {
                    ObjectNode job = (ObjectNode) jobs.get(jobs.size() - 1);
                    job.put("status", "SUCCEEDED");
                    job.put("endTime", Instant.now().toString());
                    job.put("message", "Replication succeeded.");
                    policy.put("status", "SUCCEEDED");
                    changed = true;
                }
                default -> {
                    // SUCCEEDED and FAILED policies stay as they are.
                }
            }
        }
        if (changed) {
            saveState();
        }
    }

    /**
     * The service a policy replicates (FS: HDFS) when its classic cluster lists its services and that one is not
     * among them; else null.
     */
    private String missingSourceService(JsonNode policy) {
        String type = policy.path("policyDefinition").path("type").asText();
        String service = "FS".equals(type) ? "HDFS" : type;
        JsonNode cluster = find("classicClusters", "crn", policy.path("clusterCrn").asText(null));
        return cluster != null && cluster.has("services") && !containsText(cluster.get("services"), service) ? service : null;
    }

    private ObjectNode getCredentials(JsonNode request) {
        String clusterCrn = request.path("clusterCrn").asText(null);
        String name = request.path("credentialName").asText(null);
        ObjectNode response = CdpClient.MAPPER.createObjectNode();
        ArrayNode found = response.putArray("credentials");
        for (JsonNode credential : state.withArray("credentials")) {
            boolean onCluster = clusterCrn == null || containsText(credential.path("clusters"), clusterCrn);
            if (onCluster && (name == null || name.equals(credential.path("name").asText()))) {
                ObjectNode copy = credential.deepCopy();
                copy.remove("secret");
                found.add(copy);
            }
        }
        if (name != null && found.isEmpty()) {
            throw new ServiceError(404, "NOT_FOUND", "Credential " + name + " not found");
        }
        return response;
    }

    private static boolean containsText(JsonNode array, String value) {
        for (Iterator<JsonNode> it = array.elements(); it.hasNext(); ) {
            if (value.equals(it.next().asText())) {
                return true;
            }
        }
        return false;
    }

    private ObjectNode createCredential(JsonNode request, String provider) throws IOException {
        String name = request.path("name").asText(null);
        if (name == null || name.isBlank()) {
            throw new ServiceError(400, "INVALID_ARGUMENT", "name is required");
        }
        if (find("credentials", "name", name) != null) {
            throw new ServiceError(409, "ALREADY_EXISTS", "Credential " + name + " already exists");
        }
        ObjectNode credential = state.withArray("credentials").addObject();
        credential.put("id", name);
        credential.put("name", name);
        credential.put("type", request.path("type").asText(null));
        credential.put("provider", provider);
        credential.set("clusters", request.path("clusters").deepCopy());
        ObjectNode secret = credential.putObject("secret");
        request.fields().forEachRemaining(field -> {
            if (!Map.of("name", 1, "type", 1, "clusters", 1).containsKey(field.getKey())) {
                secret.set(field.getKey(), field.getValue());
            }
        });
        saveState();
        return CdpClient.MAPPER.createObjectNode();
    }

    private static ObjectNode error(String code, String message, String requestId) {
        ObjectNode error = CdpClient.MAPPER.createObjectNode();
        error.put("code", code);
        error.put("message", message);
        error.put("requestId", requestId);
        return error;
    }

    private static void reply(HttpExchange exchange, int status, JsonNode body) throws IOException {
        byte[] bytes = CdpClient.MAPPER.writeValueAsString(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static final class ServiceError extends RuntimeException {
        private final int status;
        private final String code;

        ServiceError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }
}
