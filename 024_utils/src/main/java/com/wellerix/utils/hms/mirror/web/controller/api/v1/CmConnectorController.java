/*
 * Serves the REST endpoints under /api/v1/connectors/cm, and is registered only when
 * hms-mirror.rocksdb.enabled is "true". Each handler first asks CmConnectionService for a stored
 * connection. The service answers with a map whose "status" entry (SUCCESS, NOT_FOUND or anything
 * else) the handler turns into 200/201/204, 404 or 500, with the service's "message" placed in an
 * "error" body. When the lookup returns NOT_FOUND, testing, cluster discovery, item discovery and
 * item import fall back in plugin mode to a temporary CmHttpClient built from the path key and the
 * optional cmName. Outside plugin mode that 404 stands. Connections returned to clients are masked
 * clones, while test and import runs on stored connections stamp timestamps and save the unmasked
 * object back.
 */
package com.wellerix.utils.hms.mirror.web.controller.api.v1;

import com.wellerix.utils.hms.mirror.config.FeatureFlags;
import com.wellerix.utils.hms.mirror.domain.CmConnectionDto;
import com.wellerix.utils.hms.mirror.domain.support.CmClusterInfo;
import com.wellerix.utils.hms.mirror.domain.support.CmDiscoverableItem;
import com.wellerix.utils.hms.mirror.domain.support.CmImportResult;
import com.wellerix.utils.hms.mirror.service.CmConnectionService;
import com.wellerix.utils.hms.mirror.service.CmConnectorService;
import com.wellerix.utils.hms.mirror.service.CmHttpClient;
import com.wellerix.utils.hms.mirror.service.CmHttpClientFactory;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST API Controller for Cloudera Manager connector management.
 * <p>
 * Provides endpoints for:
 * - CM connection CRUD operations
 * - Testing CM connectivity
 * - Discovering clusters from CM
 * - Importing clusters as HS2 connections and HCFS profiles
 * <p>
 * Only enabled when hms-mirror.rocksdb.enabled=true.
 */
@CrossOrigin
@RestController
@RequestMapping(path = "/api/v1/connectors/cm")
@ConditionalOnProperty(name = "hms-mirror.rocksdb.enabled", havingValue = "true", matchIfMissing = false)
@Slf4j
@Tag(name = "CM Connector", description = "Cloudera Manager connector management")
@RequiredArgsConstructor
public class CmConnectorController {

    /**
     * Stores and loads connection records; every call used here returns a status map rather than
     * throwing for NOT_FOUND or failure.
     */
    private final CmConnectionService connectionService;
    /**
     * Performs the remote work (test, cluster and item discovery, imports), either from a stored
     * CmConnectionDto or from a proxy CmHttpClient plus host alias.
     */
    private final CmConnectorService connectorService;
    /**
     * Read only through isPluginMode(), which decides whether unknown keys get a proxy fallback.
     */
    private final FeatureFlags featureFlags;
    /**
     * Builds the temporary proxy clients used when a key is not stored locally.
     */
    private final CmHttpClientFactory cmHttpClientFactory;

    /**
     * Replaces the password on every connection this controller returns, so stored secrets never
     * appear in JSON responses.
     */
    private static final String MASKED_PASSWORD = "********";

    /**
     * In plugin mode, creates a temporary CmHttpClient for a CPF connection using the cmName param.
     * In non-plugin mode, returns null so the caller uses the local service.
     */
    private CmHttpClient createPluginProxyClient(String key, String cmName) {
        // Returning null is the signal every caller checks; a null client makes the NOT_FOUND
        // branch end in a 404.
        if (!featureFlags.isPluginMode()) {
            return null;
        }
        log.info("Plugin mode: creating CM proxy client for CPF connection {} (name: {})", key, cmName);
        // Build a temporary CmConnectionDto with the CPF key
        CmConnectionDto stub = new CmConnectionDto();
        stub.setKey(key);
        // Only null falls back to the key here; an empty cmName stays as an empty name, whereas
        // resolvePluginCmHost also treats empty as missing.
        stub.setName(cmName != null ? cmName : key);
        // The stub carries only key and name, so the factory builds the client from those two
        // values alone and nothing is persisted.
        return cmHttpClientFactory.createClient(stub);
    }

    /**
     * Resolves the CM cluster alias to use for API calls in plugin mode.
     * If cmName was passed (e.g. "production-cluster"), use it. Otherwise fall back to the CPF key.
     */
    private String resolvePluginCmHost(String cmName, String key) {
        // For example cmName "production-cluster" with key "k1" gives "production-cluster", while
        // cmName null or "" gives "k1".
        return (cmName != null && !cmName.isEmpty()) ? cmName : key;
    }

    /**
     * List all CM connections.
     *
     * @return List of CM connection configurations
     */
    @GetMapping(produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(
            summary = "List all CM connections",
            description = "Retrieves all Cloudera Manager connection configurations"
    )
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successfully retrieved CM connections",
                    content = @Content(schema = @Schema(implementation = CmConnectionListResponse.class))),
            @ApiResponse(responseCode = "500", description = "Internal server error")
    })
    public ResponseEntity<?> listConnections() {
        // Unlike the other CRUD handlers, this one wraps everything in a try, so service
        // exceptions and bad casts become a 500 with the exception message.
        log.info("CmConnectorController.listConnections() called");

        try {
            // The "data" entry of a successful result is expected to be a map of connections, and
            // only its values are returned.
            Map<String, Object> result = connectionService.list();
            String status = (String) result.get("status");

            if ("SUCCESS".equals(status)) {
                // The cast is unchecked; a map holding other value types would fail later inside
                // maskPassword and land in the catch below.
                @SuppressWarnings("unchecked")
                Map<String, CmConnectionDto> data = (Map<String, CmConnectionDto>) result.get("data");

                // Mask passwords in response
                List<CmConnectionDto> connections = data != null
                        ? data.values().stream()
                                .map(this::maskPassword)
                                .toList()
                        : List.of();

                log.info("Successfully retrieved {} CM connections", connections.size());
                // count is taken from the list just built, so a missing data map yields count 0
                // and an empty list rather than an error.
                return ResponseEntity.ok(new CmConnectionListResponse(connections.size(), connections));
            } else {
                // Any status other than SUCCESS, including NOT_FOUND, is reported here as a 500
                // carrying the service message.
                Map<String, Object> errorResponse = new java.util.HashMap<>();
                errorResponse.put("error", result.get("message"));
                return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(errorResponse);
            }
        } catch (Exception e) {
            // Logged with the stack trace; the client only sees the exception message.
            log.error("Unexpected error in listConnections", e);
            Map<String, Object> errorResponse = new java.util.HashMap<>();
            errorResponse.put("error", "Unexpected error: " + e.getMessage());
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(errorResponse);
        }
    }

    /**
     * Get a specific CM connection by key.
     *
     * @param key The CM connection key
     * @return CM connection configuration
     */
    @GetMapping(value = "/{key}", produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(
            summary = "Get a CM connection by key",
            description = "Retrieves a single Cloudera Manager connection configuration by its unique key"
    )
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successfully retrieved CM connection",
                    content = @Content(schema = @Schema(implementation = CmConnectionDto.class))),
            @ApiResponse(responseCode = "404", description = "CM connection not found")
    })
    public ResponseEntity<?> getConnection(@PathVariable("key") String key) {
        log.info("Getting CM connection by key: {}", key);

        // No try block wraps this or the rest of the method, so an exception from the service
        // propagates out of the handler.
        Map<String, Object> result = connectionService.get(key);
        String status = (String) result.get("status");

        if ("SUCCESS".equals(status)) {
            // A masked clone is returned, so the object held by the service keeps its real
            // password.
            CmConnectionDto connection = maskPassword((CmConnectionDto) result.get("data"));
            return ResponseEntity.ok(connection);
        } else if ("NOT_FOUND".equals(status)) {
            Map<String, Object> errorResponse = new java.util.HashMap<>();
            errorResponse.put("error", result.get("message"));
            return ResponseEntity.status(HttpStatus.NOT_FOUND).body(errorResponse);
        } else {
            // Any other status string is treated as a server-side failure.
            Map<String, Object> errorResponse = new java.util.HashMap<>();
            errorResponse.put("error", result.get("message"));
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(errorResponse);
        }
    }

    /**
     * Create a new CM connection.
     *
     * @param connection CM connection configuration
     * @return Success message with created connection key
     */
    @PostMapping(
            produces = MediaType.APPLICATION_JSON_VALUE,
            consumes = MediaType.APPLICATION_JSON_VALUE
    )
    @Operation(
            summary = "Create a new CM connection",
            description = "Creates a new Cloudera Manager connection configuration"
    )
    @ApiResponses(value = {
            @ApiResponse(responseCode = "201", description = "CM connection created successfully"),
            @ApiResponse(responseCode = "400", description = "Invalid request"),
            @ApiResponse(responseCode = "409", description = "CM connection with this key already exists")
    })
    public ResponseEntity<Map<String, Object>> createConnection(@RequestBody CmConnectionDto connection) {
        // Reads the name before anything else, and key generation below also depends on it being
        // present.
        log.info("Creating new CM connection: {}", connection.getName());

        // Auto-generate key from name if not provided
        if (connection.getKey() == null || connection.getKey().equals(connection.getName())) {
            // Lower-cases the name and then replaces each character outside a-z, 0-9 and '-' with
            // '-', one for one: "Prod Cluster_1" becomes "prod-cluster-1", and "A  B" becomes
            // "a--b".
            String generatedKey = connection.getName().toLowerCase()
                    .replaceAll("[^a-z0-9-]", "-");
            connection.setKey(generatedKey);
        }

        // Check for duplicate
        if (connectionService.exists(connection.getKey())) {
            Map<String, Object> errorResponse = new java.util.HashMap<>();
            errorResponse.put("error", "CM connection with key '" + connection.getKey() + "' already exists");
            return ResponseEntity.status(HttpStatus.CONFLICT).body(errorResponse);
        }

        // Set created timestamp
        connection.setCreated(LocalDateTime.now());
        connection.setModified(LocalDateTime.now());

        // save's status map decides the response; its "key" entry is what the client receives.
        Map<String, Object> result = connectionService.save(connection);
        String status = (String) result.get("status");

        if ("SUCCESS".equals(status)) {
            Map<String, Object> response = new java.util.HashMap<>();
            response.put("message", result.get("message"));
            // The key returned comes from the service result and not from the request object.
            response.put("key", result.get("key"));
            return ResponseEntity.status(HttpStatus.CREATED).body(response);
        } else {
            Map<String, Object> errorResponse = new java.util.HashMap<>();
            errorResponse.put("error", result.get("message"));
            // Every non-SUCCESS save result is reported as 400, whatever the cause.
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(errorResponse);
        }
    }

    /**
     * Update an existing CM connection.
     *
     * @param key        The CM connection key
     * @param connection Updated CM connection configuration
     * @return Success message
     */
    @PutMapping(
            value = "/{key}",
            produces = MediaType.APPLICATION_JSON_VALUE,
            consumes = MediaType.APPLICATION_JSON_VALUE
    )
    @Operation(
            summary = "Update a CM connection",
            description = "Updates an existing Cloudera Manager connection configuration"
    )
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "CM connection updated successfully"),
            @ApiResponse(responseCode = "404", description = "CM connection not found"),
            @ApiResponse(responseCode = "400", description = "Invalid request")
    })
    public ResponseEntity<Map<String, Object>> updateConnection(
            @PathVariable("key") String key,
            @RequestBody CmConnectionDto connection) {

        log.info("Updating CM connection: {}", key);
        // The path key overwrites any key in the body, so an update cannot move a record to a
        // different key.
        connection.setKey(key);
        // modified is stamped before the existence check, and created is not set by this method.
        connection.setModified(LocalDateTime.now());

        // Check if exists
        if (!connectionService.exists(key)) {
            Map<String, Object> errorResponse = new java.util.HashMap<>();
            errorResponse.put("error", "CM connection not found: " + key);
            return ResponseEntity.status(HttpStatus.NOT_FOUND).body(errorResponse);
        }

        // The whole body is saved, so fields omitted from the request are saved with whatever
        // values the deserialised body holds.
        Map<String, Object> result = connectionService.save(connection);
        String status = (String) result.get("status");

        if ("SUCCESS".equals(status)) {
            Map<String, Object> response = new java.util.HashMap<>();
            response.put("message", result.get("message"));
            response.put("key", result.get("key"));
            // 200 with message and key, unlike create, which answers 201.
            return ResponseEntity.ok(response);
        } else {
            Map<String, Object> errorResponse = new java.util.HashMap<>();
            errorResponse.put("error", result.get("message"));
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(errorResponse);
        }
    }

    /**
     * Delete a CM connection.
     *
     * @param key The CM connection key
     * @return Success message
     */
    @DeleteMapping(
            value = "/{key}",
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @Operation(
            summary = "Delete a CM connection",
            description = "Deletes a Cloudera Manager connection configuration"
    )
    @ApiResponses(value = {
            @ApiResponse(responseCode = "204", description = "CM connection deleted successfully"),
            @ApiResponse(responseCode = "404", description = "CM connection not found")
    })
    public ResponseEntity<Map<String, Object>> deleteConnection(@PathVariable("key") String key) {
        log.info("Deleting CM connection: {}", key);

        // Existence is decided by the service's delete result, not by a separate exists call.
        Map<String, Object> result = connectionService.delete(key);
        String status = (String) result.get("status");

        if ("SUCCESS".equals(status)) {
            // 204 carries no body, so the success message from the service is dropped.
            return ResponseEntity.noContent().build();
        } else if ("NOT_FOUND".equals(status)) {
            Map<String, Object> errorResponse = new java.util.HashMap<>();
            errorResponse.put("error", result.get("message"));
            return ResponseEntity.status(HttpStatus.NOT_FOUND).body(errorResponse);
        } else {
            Map<String, Object> errorResponse = new java.util.HashMap<>();
            errorResponse.put("error", result.get("message"));
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(errorResponse);
        }
    }

    /**
     * Test connectivity to a CM instance.
     *
     * @param key The CM connection key
     * @return Test result with updated connection
     */
    @PostMapping(
            value = "/{key}/test",
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @Operation(
            summary = "Test a CM connection",
            description = "Tests connectivity to Cloudera Manager and updates the connection's last test result"
    )
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Test completed",
                    content = @Content(schema = @Schema(implementation = TestConnectionResponse.class))),
            @ApiResponse(responseCode = "404", description = "CM connection not found")
    })
    public ResponseEntity<?> testConnection(
            @PathVariable("key") String key,
            @RequestParam(required = false) String cmName) {
        log.info("Testing CM connection: {}", key);

        // The stored lookup is always tried first, even in plugin mode, so a locally stored key
        // never uses the proxy path.
        Map<String, Object> getResult = connectionService.get(key);
        String getStatus = (String) getResult.get("status");

        // Only NOT_FOUND opens the plugin fallback; other failures go straight to a 500.
        if ("NOT_FOUND".equals(getStatus)) {
            // In plugin mode, try with CM name
            CmHttpClient proxyClient = createPluginProxyClient(key, cmName);
            if (proxyClient != null) {
                try {
                    // Tests through the proxy client; there is no stored record to update, so
                    // nothing is saved on this path.
                    Map<String, Object> testResult = connectorService.testConnection(proxyClient);
                    String testStatus = (String) testResult.get("status");
                    String message = (String) testResult.get("message");
                    boolean success = "SUCCESS".equals(testStatus);
                    // The connection field is null because there is no stored connection to
                    // return.
                    return ResponseEntity.ok(new TestConnectionResponse(success, message, null));
                } catch (Exception e) {
                    log.error("Failed to test CM connection via proxy {}: {}", key, e.getMessage(), e);
                    Map<String, Object> errorResponse = new java.util.HashMap<>();
                    errorResponse.put("error", "Failed to test connection: " + e.getMessage());
                    return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(errorResponse);
                }
            }
            // Reached only when no proxy client could be built.
            Map<String, Object> errorResponse = new java.util.HashMap<>();
            errorResponse.put("error", "CM connection not found: " + key);
            return ResponseEntity.status(HttpStatus.NOT_FOUND).body(errorResponse);
        } else if (!"SUCCESS".equals(getStatus)) {
            Map<String, Object> errorResponse = new java.util.HashMap<>();
            errorResponse.put("error", getResult.get("message"));
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(errorResponse);
        }

        CmConnectionDto connection = (CmConnectionDto) getResult.get("data");
        // This path has no try block, so an exception from the test propagates out of the handler.
        Map<String, Object> testResult = connectorService.testConnection(connection);

        // Update connection with test result
        String testStatus = (String) testResult.get("status");
        String message = (String) testResult.get("message");
        // Stored as "status: message"; for example status "SUCCESS" with message "ok" gives
        // "SUCCESS: ok", and a null message is written as "null".
        connection.setLastTestResult(testStatus + ": " + message);
        connection.setLastTestedAt(LocalDateTime.now());
        connection.setModified(LocalDateTime.now());

        // Save updated connection
        connectionService.save(connection);

        // Mask password in response
        CmConnectionDto maskedConnection = maskPassword(connection);

        // success is true only for the exact string "SUCCESS"; any other status returns 200 with
        // success false.
        boolean success = "SUCCESS".equals(testStatus);
        return ResponseEntity.ok(new TestConnectionResponse(success, message, maskedConnection));
    }

    /**
     * Discover clusters from a Cloudera Manager instance.
     *
     * @param key The CM connection key
     * @return List of discovered clusters
     */
    @GetMapping(
            value = "/{key}/clusters",
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @Operation(
            summary = "Discover clusters from CM",
            description = "Discovers available clusters from the Cloudera Manager connection"
    )
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successfully discovered clusters",
                    content = @Content(schema = @Schema(implementation = ClustersResponse.class))),
            @ApiResponse(responseCode = "404", description = "CM connection not found")
    })
    public ResponseEntity<?> discoverClusters(
            @PathVariable("key") String key,
            @RequestParam(required = false) String cmName) {
        log.info("Discovering clusters from CM connection: {}", key);

        // The lookup decides between the stored-connection path and the plugin proxy fallback, as
        // in testConnection.
        Map<String, Object> getResult = connectionService.get(key);
        String getStatus = (String) getResult.get("status");

        if ("NOT_FOUND".equals(getStatus)) {
            // In plugin mode, try with CM name
            CmHttpClient proxyClient = createPluginProxyClient(key, cmName);
            if (proxyClient != null) {
                try {
                    // The alias is passed to the service together with the proxy client, because
                    // the temporary client alone does not tell the service which host to query.
                    String cmHost = resolvePluginCmHost(cmName, key);
                    // A failure here is caught and reported as 500 instead of falling through to
                    // the 404.
                    List<CmClusterInfo> clusters = connectorService.discoverClusters(proxyClient, cmHost);
                    log.info("Discovered {} clusters from CM connection {} via proxy", clusters.size(), key);
                    return ResponseEntity.ok(new ClustersResponse(clusters.size(), clusters));
                } catch (Exception e) {
                    log.error("Failed to discover clusters via proxy {}: {}", key, e.getMessage(), e);
                    Map<String, Object> errorResponse = new java.util.HashMap<>();
                    errorResponse.put("error", "Failed to discover clusters: " + e.getMessage());
                    return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(errorResponse);
                }
            }
            Map<String, Object> errorResponse = new java.util.HashMap<>();
            errorResponse.put("error", "CM connection not found: " + key);
            return ResponseEntity.status(HttpStatus.NOT_FOUND).body(errorResponse);
        } else if (!"SUCCESS".equals(getStatus)) {
            Map<String, Object> errorResponse = new java.util.HashMap<>();
            errorResponse.put("error", getResult.get("message"));
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(errorResponse);
        }

        // The stored connection is handed to the service as is; nothing is saved after discovery.
        CmConnectionDto connection = (CmConnectionDto) getResult.get("data");

        try {
            // count in the response equals the size of the list the service returns.
            List<CmClusterInfo> clusters = connectorService.discoverClusters(connection);
            log.info("Discovered {} clusters from CM connection {}", clusters.size(), key);
            return ResponseEntity.ok(new ClustersResponse(clusters.size(), clusters));
        } catch (Exception e) {
            log.error("Failed to discover clusters from CM connection {}: {}", key, e.getMessage(), e);
            Map<String, Object> errorResponse = new java.util.HashMap<>();
            errorResponse.put("error", "Failed to discover clusters: " + e.getMessage());
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(errorResponse);
        }
    }

    /**
     * Discover importable items from a Cloudera Manager instance.
     * Returns detailed information about each discoverable item including whether it already exists.
     *
     * @param key The CM connection key
     * @return List of discoverable items with detailed info
     */
    @GetMapping(
            value = "/{key}/discover",
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @Operation(
            summary = "Discover importable items from CM",
            description = "Discovers all importable items (HCFS profiles, connections) from the Cloudera Manager connection. " +
                    "Returns detailed information about each item including whether it already exists and requires Kerberos auth."
    )
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successfully discovered items",
                    content = @Content(schema = @Schema(implementation = DiscoveryPreviewResponse.class))),
            @ApiResponse(responseCode = "404", description = "CM connection not found")
    })
    public ResponseEntity<?> discoverItems(
            @PathVariable("key") String key,
            @RequestParam(required = false) String cmName) {
        log.info("Discovering importable items from CM connection: {}", key);

        Map<String, Object> getResult = connectionService.get(key);
        // The same lookup and fallback order as discoverClusters, with two service calls per path.
        String getStatus = (String) getResult.get("status");

        if ("NOT_FOUND".equals(getStatus)) {
            // In plugin mode, try with CM name
            CmHttpClient proxyClient = createPluginProxyClient(key, cmName);
            if (proxyClient != null) {
                try {
                    String cmHost = resolvePluginCmHost(cmName, key);
                    // Clusters are fetched first and sent alongside the items; an exception in
                    // either call aborts the whole response.
                    List<CmClusterInfo> clusters = connectorService.discoverClusters(proxyClient, cmHost);
                    // Uses the same client and alias as the cluster call above.
                    List<CmDiscoverableItem> items = connectorService.discoverItems(proxyClient, cmHost);
                    log.info("Discovered {} items from CM connection {} via proxy", items.size(), key);
                    // count is the number of items, not clusters.
                    return ResponseEntity.ok(new DiscoveryPreviewResponse(items.size(), clusters, items));
                } catch (Exception e) {
                    log.error("Failed to discover items via proxy {}: {}", key, e.getMessage(), e);
                    Map<String, Object> errorResponse = new java.util.HashMap<>();
                    errorResponse.put("error", "Failed to discover items: " + e.getMessage());
                    return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(errorResponse);
                }
            }
            Map<String, Object> errorResponse = new java.util.HashMap<>();
            errorResponse.put("error", "CM connection not found: " + key);
            return ResponseEntity.status(HttpStatus.NOT_FOUND).body(errorResponse);
        } else if (!"SUCCESS".equals(getStatus)) {
            Map<String, Object> errorResponse = new java.util.HashMap<>();
            errorResponse.put("error", getResult.get("message"));
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(errorResponse);
        }

        CmConnectionDto connection = (CmConnectionDto) getResult.get("data");

        try {
            // Both calls use the stored connection, and nothing is saved afterwards.
            List<CmClusterInfo> clusters = connectorService.discoverClusters(connection);
            List<CmDiscoverableItem> items = connectorService.discoverItems(connection);
            log.info("Discovered {} items from CM connection {}", items.size(), key);
            return ResponseEntity.ok(new DiscoveryPreviewResponse(items.size(), clusters, items));
        } catch (Exception e) {
            log.error("Failed to discover items from CM connection {}: {}", key, e.getMessage(), e);
            Map<String, Object> errorResponse = new java.util.HashMap<>();
            errorResponse.put("error", "Failed to discover items: " + e.getMessage());
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(errorResponse);
        }
    }

    /**
     * Import selected items from a Cloudera Manager instance.
     *
     * @param key     The CM connection key
     * @param request List of item IDs to import
     * @return Import result
     */
    @PostMapping(
            value = "/{key}/import-items",
            produces = MediaType.APPLICATION_JSON_VALUE,
            consumes = MediaType.APPLICATION_JSON_VALUE
    )
    @Operation(
            summary = "Import selected items from CM",
            description = "Imports specific items from Cloudera Manager by their IDs. " +
                    "For Kerberized items, Auth profiles are NOT created automatically - user must create them manually."
    )
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Import completed",
                    content = @Content(schema = @Schema(implementation = CmImportResult.class))),
            @ApiResponse(responseCode = "400", description = "Invalid request"),
            @ApiResponse(responseCode = "404", description = "CM connection not found")
    })
    public ResponseEntity<?> importItems(
            @PathVariable("key") String key,
            @RequestParam(required = false) String cmName,
            @RequestBody ImportItemsRequest request) {
        // A null itemIds list is logged as 0 items instead of failing before the validation below.
        log.info("Importing {} items from CM connection: {}",
                request.itemIds() != null ? request.itemIds().size() : 0, key);

        // Validation runs before the lookup, so an empty request gets 400 even when the key does
        // not exist.
        if (request.itemIds() == null || request.itemIds().isEmpty()) {
            Map<String, Object> errorResponse = new java.util.HashMap<>();
            errorResponse.put("error", "itemIds is required and must not be empty");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(errorResponse);
        }

        // Convert controller request configs to service configs
        Map<String, CmConnectorService.ItemImportConfig> serviceConfigs = new HashMap<>();
        if (request.itemConfigs() != null) {
            // Every entry is copied, including configs for IDs not listed in itemIds; the service
            // receives them all.
            request.itemConfigs().forEach((id, config) ->
                    serviceConfigs.put(id, new CmConnectorService.ItemImportConfig(
                            config.kerberosCredentialKey(),
                            config.simpleAuthUsername(),
                            config.simpleAuthPassword()
                    )));
        }

        // The lookup comes after validation and conversion, so serviceConfigs is ready for both
        // the stored and proxy paths.
        Map<String, Object> getResult = connectionService.get(key);
        String getStatus = (String) getResult.get("status");

        if ("NOT_FOUND".equals(getStatus)) {
            // In plugin mode, try with CM name
            CmHttpClient proxyClient = createPluginProxyClient(key, cmName);
            if (proxyClient != null) {
                try {
                    String cmHost = resolvePluginCmHost(cmName, key);
                    // On the proxy path no stored record exists, so no last-import timestamp is
                    // written.
                    CmImportResult importResult = connectorService.importItems(proxyClient, cmHost, request.itemIds(), serviceConfigs);
                    // The four counts come from the result lists, which this code reads without
                    // null checks.
                    log.info("Import completed via proxy for CM connection {}. Created: {}, Skipped: {}, Warnings: {}, Errors: {}",
                            key,
                            importResult.getEntitiesCreated().size(),
                            importResult.getEntitiesSkipped().size(),
                            importResult.getKerberosWarnings().size(),
                            importResult.getErrors().size());
                    return ResponseEntity.ok(importResult);
                } catch (Exception e) {
                    log.error("Failed to import items via proxy {}: {}", key, e.getMessage(), e);
                    Map<String, Object> errorResponse = new java.util.HashMap<>();
                    errorResponse.put("error", "Failed to import items: " + e.getMessage());
                    return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(errorResponse);
                }
            }
            Map<String, Object> errorResponse = new java.util.HashMap<>();
            errorResponse.put("error", "CM connection not found: " + key);
            return ResponseEntity.status(HttpStatus.NOT_FOUND).body(errorResponse);
        } else if (!"SUCCESS".equals(getStatus)) {
            Map<String, Object> errorResponse = new java.util.HashMap<>();
            errorResponse.put("error", getResult.get("message"));
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(errorResponse);
        }

        CmConnectionDto connection = (CmConnectionDto) getResult.get("data");

        try {
            // The stored connection, the requested IDs and the converted per-item configs go to
            // the service in one call.
            CmImportResult importResult = connectorService.importItems(connection, request.itemIds(), serviceConfigs);

            // Update last import timestamp
            connection.setLastImportAt(LocalDateTime.now());
            connection.setModified(LocalDateTime.now());
            // An exception from this save is caught below and turns the already finished import
            // into a 500 response.
            connectionService.save(connection);

            log.info("Import completed for CM connection {}. Created: {}, Skipped: {}, Warnings: {}, Errors: {}",
                    key,
                    importResult.getEntitiesCreated().size(),
                    importResult.getEntitiesSkipped().size(),
                    importResult.getKerberosWarnings().size(),
                    importResult.getErrors().size());

            return ResponseEntity.ok(importResult);
        } catch (Exception e) {
            // Covers failures from both the import and the save of the timestamp.
            log.error("Failed to import items from CM connection {}: {}", key, e.getMessage(), e);
            Map<String, Object> errorResponse = new java.util.HashMap<>();
            errorResponse.put("error", "Failed to import items: " + e.getMessage());
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(errorResponse);
        }
    }

    /**
     * Import clusters from a Cloudera Manager instance.
     *
     * @param key     The CM connection key
     * @param request List of cluster names to import
     * @return Import result
     */
    @PostMapping(
            value = "/{key}/import",
            produces = MediaType.APPLICATION_JSON_VALUE,
            consumes = MediaType.APPLICATION_JSON_VALUE
    )
    @Operation(
            summary = "Import clusters from CM",
            description = "Imports cluster configurations from Cloudera Manager, creating connections and HCFS profiles"
    )
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Import completed",
                    content = @Content(schema = @Schema(implementation = CmImportResult.class))),
            @ApiResponse(responseCode = "400", description = "Invalid request"),
            @ApiResponse(responseCode = "404", description = "CM connection not found")
    })
    public ResponseEntity<?> importClusters(
            @PathVariable("key") String key,
            @RequestBody ImportRequest request) {
        // This handler takes no cmName, and the lookup below has no plugin fallback, so only
        // stored connections can import clusters.
        log.info("Importing clusters from CM connection: {}, clusters: {}", key, request.clusterNames());

        // A null or empty list is rejected before any lookup.
        if (request.clusterNames() == null || request.clusterNames().isEmpty()) {
            Map<String, Object> errorResponse = new java.util.HashMap<>();
            errorResponse.put("error", "clusterNames is required and must not be empty");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(errorResponse);
        }

        Map<String, Object> getResult = connectionService.get(key);
        String getStatus = (String) getResult.get("status");

        // Unlike the other remote operations, NOT_FOUND here always yields 404, even in plugin
        // mode.
        if ("NOT_FOUND".equals(getStatus)) {
            Map<String, Object> errorResponse = new java.util.HashMap<>();
            errorResponse.put("error", "CM connection not found: " + key);
            return ResponseEntity.status(HttpStatus.NOT_FOUND).body(errorResponse);
        } else if (!"SUCCESS".equals(getStatus)) {
            Map<String, Object> errorResponse = new java.util.HashMap<>();
            errorResponse.put("error", getResult.get("message"));
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(errorResponse);
        }

        CmConnectionDto connection = (CmConnectionDto) getResult.get("data");

        try {
            // Clusters are named by string; the service decides what gets created or skipped and
            // reports it in the result.
            CmImportResult importResult = connectorService.importClusters(connection, request.clusterNames());

            // Update last import timestamp
            connection.setLastImportAt(LocalDateTime.now());
            connection.setModified(LocalDateTime.now());
            connectionService.save(connection);

            log.info("Import completed for CM connection {}. Created: {}, Skipped: {}, Errors: {}",
                    key,
                    importResult.getEntitiesCreated().size(),
                    importResult.getEntitiesSkipped().size(),
                    importResult.getErrors().size());

            // Returns 200 even when the result's error list is not empty, so callers must inspect
            // the result.
            return ResponseEntity.ok(importResult);
        } catch (Exception e) {
            log.error("Failed to import clusters from CM connection {}: {}", key, e.getMessage(), e);
            Map<String, Object> errorResponse = new java.util.HashMap<>();
            errorResponse.put("error", "Failed to import clusters: " + e.getMessage());
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(errorResponse);
        }
    }

    /**
     * Works on a clone so the caller's object and the stored record keep the real password; a null
     * input returns null.
     */
    private CmConnectionDto maskPassword(CmConnectionDto connection) {
        if (connection == null) {
            return null;
        }
        CmConnectionDto masked = connection.clone();
        // Set unconditionally, so a connection with no password still shows the mask.
        masked.setPassword(MASKED_PASSWORD);
        return masked;
    }

    // Record DTOs

    @Schema(description = "Response containing a list of CM connections")
    public record CmConnectionListResponse(
            @Schema(description = "Total number of CM connections returned") int count,
            @Schema(description = "List of CM connection configurations") List<CmConnectionDto> connections
    ) {}

    /**
     * Body of the cluster import; importClusters rejects a null or empty clusterNames with 400.
     */
    @Schema(description = "Request for importing clusters from CM")
    public record ImportRequest(
            @Schema(description = "List of cluster names to import") List<String> clusterNames
    ) {}

    /**
     * count always equals clusters.size() as built by discoverClusters.
     */
    @Schema(description = "Response containing discovered clusters")
    public record ClustersResponse(
            @Schema(description = "Number of clusters discovered") int count,
            @Schema(description = "List of discovered clusters") List<CmClusterInfo> clusters
    ) {}

    /**
     * connection is null on the plugin proxy path and a masked clone on the stored path.
     */
    @Schema(description = "Response containing connection test results")
    public record TestConnectionResponse(
            @Schema(description = "Whether the test was successful") boolean success,
            @Schema(description = "Result message") String message,
            @Schema(description = "Updated connection with test results") CmConnectionDto connection
    ) {}

    /**
     * count holds the number of items; clusters is included so the caller sees the clusters beside
     * the items.
     */
    @Schema(description = "Response containing discoverable items")
    public record DiscoveryPreviewResponse(
            @Schema(description = "Number of items discovered") int count,
            @Schema(description = "List of discovered clusters") List<CmClusterInfo> clusters,
            @Schema(description = "List of discoverable items") List<CmDiscoverableItem> items
    ) {}

    /**
     * Controller-side shape of per-item settings, converted in importItems into
     * CmConnectorService.ItemImportConfig with the same three fields in the same order.
     */
    @Schema(description = "Configuration for importing a specific item")
    public record ItemImportConfig(
            @Schema(description = "Kerberos credential key for kerberized items") String kerberosCredentialKey,
            @Schema(description = "Simple auth username for non-kerberized items") String simpleAuthUsername,
            @Schema(description = "Simple auth password for non-kerberized HS2 connections") String simpleAuthPassword
    ) {}

    /**
     * itemIds must be present and non-empty; itemConfigs may be null, in which case an empty
     * config map goes to the service.
     */
    @Schema(description = "Request for importing specific items from CM")
    public record ImportItemsRequest(
            @Schema(description = "List of item IDs to import") List<String> itemIds,
            @Schema(description = "Optional per-item configurations keyed by item ID") Map<String, ItemImportConfig> itemConfigs
    ) {}
}
