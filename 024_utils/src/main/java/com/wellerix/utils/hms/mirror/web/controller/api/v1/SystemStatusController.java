/*
 * Exposes system health and status as JSON under /api/v1/system, all taken from
 * SystemStatusService.getSystemStatus. Each request calls that method afresh. The sub-status paths
 * return one part of the result (JVM, LLM, SSL or RocksDB), so each still pays for a full status
 * collection. Every handler catches any exception. /health answers 500 with a small error map; the
 * others answer 500 with no body. With no @ConditionalOnProperty, this controller is registered
 * whatever hms-mirror.rocksdb.enabled is.
 */
package com.wellerix.utils.hms.mirror.web.controller.api.v1;

import com.wellerix.utils.hms.mirror.domain.support.SystemStatus;
import com.wellerix.utils.hms.mirror.service.SystemStatusService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST Controller for system status and health checks.
 *
 * Single responsibility: API endpoint only. Status collection logic is
 * delegated to {@link SystemStatusService}.
 */
@Slf4j
@RestController
@RequestMapping("/api/v1/system")
@CrossOrigin
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
@Tag(name = "System Status", description = "System health monitoring and status information")
public class SystemStatusController {

    /**
     * Supplies the single SystemStatus snapshot that every handler reads from.
     */
    private final SystemStatusService systemStatusService;

    /**
     * Simple health check endpoint.
     * Returns 200 if the status is UP or DEGRADED, 503 otherwise,
     * and 500 if the status could not be determined.
     *
     * @return simple health status
     */
    @GetMapping("/health")
    @Operation(
            summary = "Check system health status",
            description = "Returns a simple health check with overall system status"
    )
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "System is healthy",
                    content = @Content(schema = @Schema(implementation = Map.class))),
            @ApiResponse(responseCode = "503", description = "System is unhealthy or degraded")
    })
    public ResponseEntity<Map<String, Object>> getHealth() {
        try {
            SystemStatus status = systemStatusService.getSystemStatus();

            // Map.of rejects null values, so a null status string or timestamp throws here. That
            // request ends in the 500 branch below rather than a 200 or 503.
            Map<String, Object> result = Map.of(
                    "healthy", status.isHealthy(),
                    "status", status.getStatus(),
                    "timestamp", status.getTimestamp().toString()
            );

            // Status strings are compared exactly: "UP" and "DEGRADED" give 200. Anything else,
            // such as "DOWN" or a lower-case "up", gives 503 with the same body. The healthy flag
            // is passed through but never picks the code.
            if ("UP".equals(status.getStatus())) {
                return ResponseEntity.ok(result);
            } else if ("DEGRADED".equals(status.getStatus())) {
                // Degraded but still serving traffic
                return ResponseEntity.ok(result);
            } else {
                // Unhealthy or down - return 503
                return ResponseEntity.status(HttpStatus.SERVICE_UNAVAILABLE).body(result);
            }

        } catch (Exception e) {
            log.error("Error checking system health", e);
            // getMessage can be null, which Map.of would reject, so an exception built without a
            // message reports its class name instead.
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(Map.of(
                            "healthy", false,
                            "status", "ERROR",
                            "error", e.getMessage() != null ? e.getMessage() : e.getClass().getName()
                    ));
        }
    }

    /**
     * Get comprehensive system status with detailed information.
     *
     * @return detailed system status
     */
    @GetMapping("/status")
    @Operation(
            summary = "Get comprehensive system status",
            description = "Returns detailed system status including JVM metrics, LLM status, Kerberos authentication, SSL/mTLS configuration, and RocksDB health"
    )
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Status retrieved successfully",
                    content = @Content(schema = @Schema(implementation = SystemStatus.class))),
            @ApiResponse(responseCode = "500", description = "Failed to retrieve status")
    })
    public ResponseEntity<SystemStatus> getStatus() {
        try {
            // The entire snapshot is returned; each sub-status handler below rebuilds it just to
            // return one field.
            SystemStatus status = systemStatusService.getSystemStatus();
            return ResponseEntity.ok(status);
        } catch (Exception e) {
            log.error("Error getting system status", e);
            // The 500 carries an empty body, so unlike /health the client gets no error text.
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }

    /**
     * Get JVM-specific metrics.
     *
     * @return JVM status
     */
    @GetMapping("/status/jvm")
    @Operation(
            summary = "Get JVM status",
            description = "Returns JVM memory, GC, and runtime information"
    )
    @ApiResponse(responseCode = "200", description = "JVM status retrieved successfully")
    public ResponseEntity<SystemStatus.JvmStatus> getJvmStatus() {
        try {
            SystemStatus status = systemStatusService.getSystemStatus();
            // If the snapshot's JVM part is null, the 200 has an empty body rather than signalling
            // an error.
            return ResponseEntity.ok(status.getJvm());
        } catch (Exception e) {
            log.error("Error getting JVM status", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }

    /**
     * Get LLM configuration status.
     *
     * @return LLM status
     */
    @GetMapping("/status/llm")
    @Operation(
            summary = "Get LLM status",
            description = "Returns LLM configuration and availability status"
    )
    @ApiResponse(responseCode = "200", description = "LLM status retrieved successfully")
    public ResponseEntity<SystemStatus.LlmStatus> getLlmStatus() {
        try {
            SystemStatus status = systemStatusService.getSystemStatus();
            // As with the JVM handler, a full snapshot is collected and only its LLM part is
            // returned.
            return ResponseEntity.ok(status.getLlm());
        } catch (Exception e) {
            log.error("Error getting LLM status", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }

    /**
     * Get SSL/TLS status.
     *
     * @return SSL status
     */
    @GetMapping("/status/ssl")
    @Operation(
            summary = "Get SSL/TLS status",
            description = "Returns SSL configuration status"
    )
    @ApiResponse(responseCode = "200", description = "SSL status retrieved successfully")
    public ResponseEntity<SystemStatus.SslStatus> getSslStatus() {
        try {
            SystemStatus status = systemStatusService.getSystemStatus();
            // Same pattern for the SSL part; a failure anywhere in status collection still gives
            // an empty 500.
            return ResponseEntity.ok(status.getSsl());
        } catch (Exception e) {
            log.error("Error getting SSL status", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }

    /**
     * Get RocksDB health and metrics.
     *
     * @return RocksDB status
     */
    @GetMapping("/status/rocksdb")
    @Operation(
            summary = "Get RocksDB status",
            description = "Returns RocksDB health, storage metrics, column family details, and backup information"
    )
    @ApiResponse(responseCode = "200", description = "RocksDB status retrieved successfully")
    public ResponseEntity<SystemStatus.RocksDBStatus> getRocksDbStatus() {
        try {
            SystemStatus status = systemStatusService.getSystemStatus();
            // Same pattern for the RocksDB part, even though only this field is needed.
            return ResponseEntity.ok(status.getRocksDb());
        } catch (Exception e) {
            log.error("Error getting RocksDB status", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }
}
