/*
 * Exposes a REST API under /api/v1/data-browser for three jobs: opening and closing SQL sessions
 * on a named connection, running single statements or semicolon-separated scripts inside an open
 * session, and storing named scripts. Each handler checks its request body or path variable, then
 * calls DataBrowserService or ScriptService. It turns the map those services return into an HTTP
 * status by reading the map's "status" key and, for some failures, its "message" text.
 * Session-scoped calls take the session id from the path, and the execute calls check that the
 * session is active before they call the service. The controller holds no state beyond the two
 * injected services.
 */
package com.wellerix.utils.hms.mirror.web.controller.api.v1;

import com.wellerix.utils.hms.mirror.service.DataBrowserService;
import com.wellerix.utils.hms.mirror.service.ScriptService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

/**
 * The bean is registered only when hms-mirror.rocksdb.enabled is set to "true"; if the property is
 * absent, no controller exists and none of these paths are mapped. The Lombok-generated
 * constructor takes both final fields in declaration order.
 */
@CrossOrigin
@RestController
@RequestMapping("/api/v1/data-browser")
@ConditionalOnProperty(name = "hms-mirror.rocksdb.enabled", havingValue = "true", matchIfMissing = false)
@Tag(name = "Data Browser", description = "Data browsing and SQL execution operations")
@Slf4j
@RequiredArgsConstructor
public class DataBrowserController {

    @Getter
    @NonNull
    private final DataBrowserService dataBrowserService;

    @Getter
    @NonNull
    private final ScriptService scriptService;

    // SESSION MANAGEMENT ENDPOINTS

    @PostMapping(value = "/sessions", produces = APPLICATION_JSON_VALUE, consumes = APPLICATION_JSON_VALUE)
    @Operation(summary = "Open a new data browser session",
            description = "Creates a new session for executing SQL queries against a connection")
    public ResponseEntity<Map<String, Object>> openSession(@RequestBody Map<String, String> request) {
        // A missing key and a whitespace-only value both lead to the 400 below. The raw value is
        // logged first, so it may be logged as null.
        String connectionKey = request.get("connectionKey");
        log.info("Opening session for connection: {}", connectionKey);

        if (connectionKey == null || connectionKey.trim().isEmpty()) {
            return ResponseEntity.badRequest()
                    .body(Map.of("status", "ERROR", "message", "connectionKey is required"));
        }

        // Only a result whose status equals "SUCCESS" gives 200. Any other status, including a
        // missing one, is answered with 500 and the service's map as the body.
        Map<String, Object> result = dataBrowserService.openSession(connectionKey);

        if ("SUCCESS".equals(result.get("status"))) {
            return ResponseEntity.ok(result);
        } else {
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(result);
        }
    }

    @DeleteMapping(value = "/sessions/{sessionId}", produces = APPLICATION_JSON_VALUE)
    @Operation(summary = "Close a data browser session",
            description = "Closes an existing session and releases resources")
    public ResponseEntity<Map<String, Object>> closeSession(@PathVariable String sessionId) {
        log.info("Closing session: {}", sessionId);

        // Failures are split by message text: a message containing the lowercase phrase "not
        // found" becomes 404, and anything else becomes 500, including a null message. Changing
        // the service's wording would change the status code returned here.
        Map<String, Object> result = dataBrowserService.closeSession(sessionId);

        if ("SUCCESS".equals(result.get("status"))) {
            return ResponseEntity.ok(result);
        } else {
            if (result.get("message") != null && result.get("message").toString().contains("not found")) {
                return ResponseEntity.status(HttpStatus.NOT_FOUND).body(result);
            }
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(result);
        }
    }

    /**
     * Method security limits this endpoint to the ADMIN or DATA_BROWSER role. The execute,
     * script-execute, save and delete endpoints carry the same annotation; the other handlers here
     * have none.
     */
    @DeleteMapping(value = "/sessions", produces = APPLICATION_JSON_VALUE)
    @Operation(summary = "Close all data browser sessions",
            description = "Closes all active data browser sessions and releases resources. Useful for cleanup.")
    @PreAuthorize("hasRole('ADMIN') or hasRole('DATA_BROWSER')")
    public ResponseEntity<Map<String, Object>> closeAllSessions() {
        log.info("Closing all data browser sessions");

        // The count is read before and after cleanup so the reply shows how many sessions went
        // away. For example, 5 before and 0 after gives sessionsClosed 5 and remainingSessions 0.
        // The reply is always 200 with SUCCESS, whatever the counts are.
        int initialCount = dataBrowserService.getActiveSessionCount();
        dataBrowserService.cleanup();
        int remainingCount = dataBrowserService.getActiveSessionCount();

        return ResponseEntity.ok(Map.of(
                "status", "SUCCESS",
                "message", "All sessions closed",
                "sessionsClosed", initialCount - remainingCount,
                "remainingSessions", remainingCount
        ));
    }

    @GetMapping(value = "/sessions", produces = APPLICATION_JSON_VALUE)
    @Operation(summary = "List active data browser sessions",
            description = "Returns a list of all active data browser sessions")
    public ResponseEntity<Map<String, Object>> getActiveSessions() {
        log.debug("Getting active sessions");

        // The service map is passed back unchanged with 200; its status is not inspected.
        Map<String, Object> result = dataBrowserService.getActiveSessions();

        return ResponseEntity.ok(result);
    }

    @PostMapping(value = "/sessions/{sessionId}/execute", produces = APPLICATION_JSON_VALUE, consumes = APPLICATION_JSON_VALUE)
    @Operation(summary = "Execute a SQL statement",
            description = "Executes a single SQL statement in the specified session")
    @PreAuthorize("hasRole('ADMIN') or hasRole('DATA_BROWSER')")
    public ResponseEntity<Map<String, Object>> executeQuery(
            @PathVariable String sessionId,
            @RequestBody Map<String, String> request) {

        String sql = request.get("sql");
        log.info("Executing query in session {}", sessionId);

        // The body is checked before the session lookup. A blank sql on an unknown session
        // therefore yields 400, not 404.
        if (sql == null || sql.trim().isEmpty()) {
            return ResponseEntity.badRequest()
                    .body(Map.of("status", "ERROR", "message", "sql is required"));
        }

        // Check if session exists
        if (!dataBrowserService.isSessionActive(sessionId)) {
            return ResponseEntity.status(HttpStatus.NOT_FOUND)
                    .body(Map.of("status", "ERROR", "message", "Session not found: " + sessionId));
        }

        // The reply is 200 whatever status the service map holds. A failed statement still arrives
        // as HTTP 200, and the client has to read the map to see the error.
        Map<String, Object> result = dataBrowserService.executeQuery(sessionId, sql);

        return ResponseEntity.ok(result);
    }

    @PostMapping(value = "/sessions/{sessionId}/execute-script", produces = APPLICATION_JSON_VALUE, consumes = APPLICATION_JSON_VALUE)
    @Operation(summary = "Execute a SQL script",
            description = "Executes multiple SQL statements (separated by semicolons) in the specified session")
    @PreAuthorize("hasRole('ADMIN') or hasRole('DATA_BROWSER')")
    public ResponseEntity<Map<String, Object>> executeScript(
            @PathVariable String sessionId,
            @RequestBody Map<String, String> request) {

        String script = request.get("script");
        log.info("Executing script in session {}", sessionId);

        // The same order applies as for single queries: a missing or blank script is rejected
        // before the session is looked up.
        if (script == null || script.trim().isEmpty()) {
            return ResponseEntity.badRequest()
                    .body(Map.of("status", "ERROR", "message", "script is required"));
        }

        // Check if session exists
        if (!dataBrowserService.isSessionActive(sessionId)) {
            return ResponseEntity.status(HttpStatus.NOT_FOUND)
                    .body(Map.of("status", "ERROR", "message", "Session not found: " + sessionId));
        }

        // Each element of the list is one statement's result map, and the list is returned in the
        // body unchanged.
        List<Map<String, Object>> results = dataBrowserService.executeScript(sessionId, script);

        // Any result with status ERROR makes the overall status PARTIAL, even when every statement
        // failed. An empty result list gives SUCCESS with statementCount 0. The HTTP code is 200
        // either way.
        boolean hasError = results.stream().anyMatch(r -> "ERROR".equals(r.get("status")));

        return ResponseEntity.ok(Map.of(
                "status", hasError ? "PARTIAL" : "SUCCESS",
                "results", results,
                "statementCount", results.size()
        ));
    }

    @GetMapping(value = "/sessions/{sessionId}/status", produces = APPLICATION_JSON_VALUE)
    @Operation(summary = "Check session status",
            description = "Checks if a session is still active")
    public ResponseEntity<Map<String, Object>> checkSessionStatus(@PathVariable String sessionId) {
        // An inactive or unknown session is a 404 with active false here. The status code alone
        // tells the client whether it needs to reopen a session.
        boolean active = dataBrowserService.isSessionActive(sessionId);

        if (active) {
            return ResponseEntity.ok(Map.of(
                    "status", "SUCCESS",
                    "sessionId", sessionId,
                    "active", true
            ));
        } else {
            return ResponseEntity.status(HttpStatus.NOT_FOUND)
                    .body(Map.of(
                            "status", "ERROR",
                            "sessionId", sessionId,
                            "active", false,
                            "message", "Session not found or expired"
                    ));
        }
    }

    // SCRIPT MANAGEMENT ENDPOINTS

    @GetMapping(value = "/scripts", produces = APPLICATION_JSON_VALUE)
    @Operation(summary = "List all saved scripts",
            description = "Returns a list of all saved script names")
    public ResponseEntity<Map<String, Object>> listScripts() {
        log.debug("Listing scripts");

        // The list goes into the body as returned, and count is its size.
        List<String> scripts = scriptService.listScripts();

        return ResponseEntity.ok(Map.of(
                "status", "SUCCESS",
                "scripts", scripts,
                "count", scripts.size()
        ));
    }

    @GetMapping(value = "/scripts/{name}/exists", produces = APPLICATION_JSON_VALUE)
    @Operation(summary = "Check if a script exists",
            description = "Returns whether a script with the given name exists")
    public ResponseEntity<Map<String, Object>> scriptExists(@PathVariable String name) {
        // This endpoint always returns 200. A missing script is reported as exists false rather
        // than as a 404, which differs from loadScript.
        boolean exists = scriptService.scriptExists(name);

        return ResponseEntity.ok(Map.of(
                "status", "SUCCESS",
                "name", name,
                "exists", exists
        ));
    }

    @GetMapping(value = "/scripts/{name}", produces = APPLICATION_JSON_VALUE)
    @Operation(summary = "Load a script",
            description = "Loads a script by name")
    public ResponseEntity<Map<String, Object>> loadScript(@PathVariable String name) {
        log.info("Loading script: {}", name);

        // An empty Optional becomes 404 with the requested name in the message; a present value is
        // returned under "content".
        Optional<String> content = scriptService.loadScript(name);

        if (content.isPresent()) {
            return ResponseEntity.ok(Map.of(
                    "status", "SUCCESS",
                    "name", name,
                    "content", content.get()
            ));
        } else {
            return ResponseEntity.status(HttpStatus.NOT_FOUND)
                    .body(Map.of("status", "ERROR", "message", "Script not found: " + name));
        }
    }

    @PostMapping(value = "/scripts", produces = APPLICATION_JSON_VALUE, consumes = APPLICATION_JSON_VALUE)
    @Operation(summary = "Save a script",
            description = "Saves a script with the given name")
    @PreAuthorize("hasRole('ADMIN') or hasRole('DATA_BROWSER')")
    public ResponseEntity<Map<String, Object>> saveScript(@RequestBody Map<String, String> request) {
        // Only name is checked. Content may be null or empty and is passed to the service as
        // given.
        String name = request.get("name");
        String content = request.get("content");

        log.info("Saving script: {}", name);

        if (name == null || name.trim().isEmpty()) {
            return ResponseEntity.badRequest()
                    .body(Map.of("status", "ERROR", "message", "Script name is required"));
        }

        // Any status other than SUCCESS is reported as 500, with the service's map as the body.
        Map<String, Object> result = scriptService.saveScript(name, content);

        if ("SUCCESS".equals(result.get("status"))) {
            return ResponseEntity.ok(result);
        } else {
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(result);
        }
    }

    @DeleteMapping(value = "/scripts/{name}", produces = APPLICATION_JSON_VALUE)
    @Operation(summary = "Delete a script",
            description = "Deletes a script by name")
    @PreAuthorize("hasRole('ADMIN') or hasRole('DATA_BROWSER')")
    public ResponseEntity<Map<String, Object>> deleteScript(@PathVariable String name) {
        log.info("Deleting script: {}", name);

        // Failures are split the same way as in closeSession: a message containing "not found"
        // gives 404, and every other failure gives 500.
        Map<String, Object> result = scriptService.deleteScript(name);

        if ("SUCCESS".equals(result.get("status"))) {
            return ResponseEntity.ok(result);
        } else {
            if (result.get("message") != null && result.get("message").toString().contains("not found")) {
                return ResponseEntity.status(HttpStatus.NOT_FOUND).body(result);
            }
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(result);
        }
    }
}
