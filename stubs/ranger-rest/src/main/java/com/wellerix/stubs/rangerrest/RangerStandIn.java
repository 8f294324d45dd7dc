// Stand-in for the Ranger Admin REST API (stubs/ranger-rest), the reads the agent's Ranger scan makes through
// RangerRestClient: the service list, the policies of one service, the roles, and the users and groups page by
// page. It answers from the services, policies, users, groups and roles of the state file it was started with.
// Start:
//   java -jar stubs/ranger-rest/target/ranger-rest-standin-1.0.0-SNAPSHOT-all.jar --port 18080 --state-file ranger.json \
//        [--tls-keystore server.p12 --tls-password <password>]
package com.wellerix.stubs.rangerrest;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wellerix.stubs.rest.RestStandIn;
import com.wellerix.stubs.rest.StandInServer;

import java.io.IOException;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves, on the loopback address:
 * <ul>
 *   <li>{@code GET /service/public/v2/api/service}: the services;</li>
 *   <li>{@code GET /service/public/v2/api/service/{name}/policy}: the policies whose "service" is that name;</li>
 *   <li>{@code GET /service/public/v2/api/roles}: the roles;</li>
 *   <li>{@code GET /service/xusers/users} and {@code /service/xusers/groups} with {@code startIndex} and
 *       {@code pageSize}: one page as {@code {"startIndex", "pageSize", "totalCount", "resultSize", "vXUsers"}}
 *       ({@code "vXGroups"} for groups).</li>
 * </ul>
 * The state file holds one JSON object with the arrays {@code services}, {@code policies}, {@code users},
 * {@code groups} and {@code roles}, each item as Ranger writes it (services and policies in the public v2 form).
 * Items without an "id" get the next free one, and a policy without "serviceType" takes its service's "type".
 */
public class RangerStandIn extends RestStandIn {

    private static final String PUBLIC_API = "/service/public/v2/api/";
    private static final String XUSERS = "/service/xusers/";
    /** Ranger's page size when a listing names none. */
    private static final int DEFAULT_PAGE_SIZE = 200;

    private final ObjectMapper mapper = StandInServer.MAPPER;
    private final Map<String, ArrayNode> collections = new HashMap<>();

    public RangerStandIn(Path stateFile) throws IOException {
        JsonNode state = stateFile == null ? mapper.createObjectNode() : mapper.readTree(stateFile.toFile());
        for (String name : new String[] {"services", "policies", "users", "groups", "roles"}) {
            ArrayNode items = state.path(name).isArray() ? (ArrayNode) state.get(name).deepCopy() : mapper.createArrayNode();
            assignIds(items);
            collections.put(name, items);
        }
        Map<String, String> serviceTypes = new HashMap<>();
        collections.get("services").forEach(service -> serviceTypes.put(service.path("name").asText(), service.path("type").asText()));
        for (JsonNode policy : collections.get("policies")) {
            String service = policy.path("service").asText();
            if (!serviceTypes.containsKey(service)) {
                throw new IllegalArgumentException("Policy " + policy.path("name").asText() + " names unknown service " + service);
            }
            if (!policy.hasNonNull("serviceType")) {
                ((ObjectNode) policy).put("serviceType", serviceTypes.get(service));
            }
        }
    }

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        StandInServer.run(args, "Ranger Admin stand-in", RangerStandIn::new);
    }

    @Override
    protected void route(HttpServer server) {
        server.createContext("/service/", this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!exchange.getRequestMethod().equals("GET")) {
                sendError(exchange, 405, "Method not allowed");
                return;
            }
            String path = exchange.getRequestURI().getRawPath();
            if (path.equals(PUBLIC_API + "service")) {
                StandInServer.send(exchange, 200, collections.get("services"));
            } else if (path.startsWith(PUBLIC_API + "service/") && path.endsWith("/policy")) {
                String service = StandInServer.decodeSegment(path.substring((PUBLIC_API + "service/").length(),
                        path.length() - "/policy".length()));
                sendPolicies(exchange, service);
            } else if (path.equals(PUBLIC_API + "roles")) {
                StandInServer.send(exchange, 200, collections.get("roles"));
            } else if (path.equals(XUSERS + "users")) {
                sendPage(exchange, collections.get("users"), "vXUsers");
            } else if (path.equals(XUSERS + "groups")) {
                sendPage(exchange, collections.get("groups"), "vXGroups");
            } else {
                sendError(exchange, 404, "Not found: " + path);
            }
        } catch (IllegalArgumentException e) {
            sendError(exchange, 400, e.getMessage());
        } finally {
            // closed after the catch blocks, which still answer through it
            exchange.close();
        }
    }

    private void sendPolicies(HttpExchange exchange, String service) throws IOException {
        boolean known = false;
        for (JsonNode item : collections.get("services")) {
            known |= item.path("name").asText().equals(service);
        }
        if (!known) {
            sendError(exchange, 404, "Service not found with name: " + service);
            return;
        }
        ArrayNode policies = mapper.createArrayNode();
        collections.get("policies").forEach(policy -> {
            if (policy.path("service").asText().equals(service)) {
                policies.add(policy);
            }
        });
        StandInServer.send(exchange, 200, policies);
    }

    private void sendPage(HttpExchange exchange, ArrayNode items, String listField) throws IOException {
        Map<String, String> query = StandInServer.query(exchange.getRequestURI().getRawQuery());
        int startIndex = Integer.parseInt(query.getOrDefault("startIndex", "0"));
        int pageSize = Integer.parseInt(query.getOrDefault("pageSize", String.valueOf(DEFAULT_PAGE_SIZE)));
        if (startIndex < 0 || pageSize < 1) {
            throw new IllegalArgumentException("Invalid startIndex or pageSize");
        }
        ArrayNode page = mapper.createArrayNode();
        for (int i = startIndex; i < items.size() && page.size() < pageSize; i++) {
            page.add(items.get(i));
        }
        ObjectNode body = mapper.createObjectNode();
        body.put("startIndex", startIndex);
        body.put("pageSize", pageSize);
        body.put("totalCount", items.size());
        body.put("resultSize", page.size());
        body.put("sortType", "asc");
        body.put("sortBy", "id");
        body.set(listField, page);
        StandInServer.send(exchange, 200, body);
    }

    private static void assignIds(ArrayNode items) {
        long next = 1;
        for (JsonNode item : items) {
            next = Math.max(next, item.path("id").asLong(0) + 1);
        }
        for (JsonNode item : items) {
            if (!item.hasNonNull("id")) {
                ((ObjectNode) item).put("id", next++);
            }
        }
    }

    private void sendError(HttpExchange exchange, int status, String message) throws IOException {
        ObjectNode body = mapper.createObjectNode();
        body.put("statusCode", 1);
        body.put("msgDesc", message);
        StandInServer.send(exchange, status, body);
    }
}
