/*
 * Exposes REST endpoints under /api/v1/drivers for listing, downloading and refreshing JDBC driver
 * packages, with a separate group for Trino driver versions. Every handler calls
 * DriverDownloadService inside a try block, and any Exception is logged and answered with 500 by
 * the handler itself. Download and refresh calls return a map whose "status" string picks the HTTP
 * code, and the mapping differs by group. The generic driver endpoints treat PARTIAL as 200 or 206
 * and unknown statuses as 202, while the Trino endpoints send anything but SUCCESS to 500. The
 * only state is the injected service, which all handlers share.
 */
package com.wellerix.utils.hms.mirror.web.controller.api.v1;

import com.wellerix.utils.hms.mirror.service.DriverDownloadService;
import com.wellerix.utils.hms.mirror.service.DriverDownloadService.DriverInfo;
import com.wellerix.utils.hms.mirror.service.DriverDownloadService.TrinoDriverInfo;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST Controller for managing JDBC driver downloads.
 * Provides endpoints for viewing available drivers and initiating downloads.
 */
@CrossOrigin
@RestController
@RequestMapping("/api/v1/drivers")
@Slf4j
@Tag(name = "Driver Management", description = "JDBC driver download and management operations")
public class DriverManagementController {

    /**
     * This field is set once in the constructor and read by every handler.
     */
    private final DriverDownloadService driverDownloadService;

    /**
     * Spring injects the service through this constructor.
     */
    @Autowired
    public DriverManagementController(DriverDownloadService driverDownloadService) {
        this.driverDownloadService = driverDownloadService;
    }

    @GetMapping("/available")
    @Operation(summary = "List available drivers",
               description = "Returns a list of all available Hive JDBC drivers with their installation status")
    @ApiResponse(responseCode = "200", description = "Drivers retrieved successfully",
                 content = @Content(schema = @Schema(implementation = List.class)))
    public ResponseEntity<Map<String, Object>> getAvailableDrivers() {
        try {
            // The list goes into the body with its size as count. If the service returned null,
            // size() would throw, and the catch below would answer 500.
            List<DriverInfo> drivers = driverDownloadService.getAvailableDrivers();
            return ResponseEntity.ok(Map.of(
                "drivers", drivers,
                "count", drivers.size()
            ));
        } catch (Exception e) {
            log.error("Error retrieving available drivers", e);
            // The exception message is concatenated into the string, so a null message appears as
            // the text "null" instead of putting a null value into Map.of.
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                                .body(Map.of("error", "Failed to retrieve available drivers: " + e.getMessage()));
        }
    }

    @PostMapping("/download/{driverId}")
    @Operation(summary = "Download and install a driver",
               description = "Downloads and installs the specified Hive JDBC driver and its dependencies")
    @ApiResponses(value = {
        @ApiResponse(responseCode = "200", description = "Driver download initiated successfully"),
        @ApiResponse(responseCode = "400", description = "Invalid driver ID"),
        @ApiResponse(responseCode = "500", description = "Failed to download driver")
    })
    public ResponseEntity<Map<String, Object>> downloadDriver(
            @Parameter(description = "Driver ID (URL-encoded: hive%2F2, cdp%2F7_3_1, etc)")
            @PathVariable String driverId) {
        
        try {
            log.info("Initiating download for driver: {}", driverId);
            
            // The service's map is the response body in every branch below, so its keys reach the
            // client unchanged.
            Map<String, Object> result = driverDownloadService.downloadDriver(driverId);
            
            // The cast expects status to be a String or absent. A value of another type throws
            // ClassCastException, which the catch turns into 500.
            String status = (String) result.get("status");
            // SUCCESS and PARTIAL both give 200, ERROR gives 500, and any other value gives 202
            // Accepted, including a null status. For example, a result with status PARTIAL is
            // returned as 200 with its map untouched.
            if ("SUCCESS".equals(status) || "PARTIAL".equals(status)) {
                return ResponseEntity.ok(result);
            } else if ("ERROR".equals(status)) {
                return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(result);
            } else {
                return ResponseEntity.accepted().body(result);
            }
            
        } catch (Exception e) {
            // The driver id fills the placeholder and the exception is passed as the final
            // argument, so SLF4J logs its stack trace. The error body echoes driverId.
            log.error("Error downloading driver: {}", driverId, e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                                .body(Map.of(
                                    "status", "ERROR",
                                    "driverId", driverId,
                                    "error", "Failed to download driver: " + e.getMessage()
                                ));
        }
    }

    @PostMapping("/refresh/{driverId}")
    @Operation(summary = "Refresh a driver",
               description = "Deletes and re-downloads the specified Hive JDBC driver to address possible corruption")
    @ApiResponses(value = {
        @ApiResponse(responseCode = "200", description = "Driver refresh completed successfully"),
        @ApiResponse(responseCode = "400", description = "Invalid driver ID"),
        @ApiResponse(responseCode = "500", description = "Failed to refresh driver")
    })
    public ResponseEntity<Map<String, Object>> refreshDriver(
            @Parameter(description = "Driver ID (URL-encoded: hive%2F2, cdp%2F7_3_1, etc)")
            @PathVariable String driverId) {
        
        try {
            log.info("Initiating refresh for driver: {}", driverId);
            
            // The same status cast applies here: a non-String status fails in the cast and ends in
            // the catch as 500.
            Map<String, Object> result = driverDownloadService.refreshDriver(driverId);
            
            String status = (String) result.get("status");
            // Unlike downloadDriver, PARTIAL maps to 206 Partial Content here. SUCCESS still gives
            // 200, ERROR gives 500, and any other value, including a missing one, gives 202.
            if ("SUCCESS".equals(status)) {
                return ResponseEntity.ok(result);
            } else if ("PARTIAL".equals(status)) {
                return ResponseEntity.status(HttpStatus.PARTIAL_CONTENT).body(result);
            } else if ("ERROR".equals(status)) {
                return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(result);
            } else {
                return ResponseEntity.accepted().body(result);
            }
            
        } catch (Exception e) {
            log.error("Error refreshing driver: {}", driverId, e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                                .body(Map.of(
                                    "status", "ERROR",
                                    "driverId", driverId,
                                    "error", "Failed to refresh driver: " + e.getMessage()
                                ));
        }
    }

    // ============================================================================
    // Trino Driver Management Endpoints
    // ============================================================================

    @GetMapping("/trino")
    @Operation(summary = "Get Trino driver information",
               description = "Returns information about Trino JDBC drivers including available and installed versions")
    @ApiResponse(responseCode = "200", description = "Trino driver info retrieved successfully")
    public ResponseEntity<TrinoDriverInfo> getTrinoDriverInfo() {
        try {
            // The service object is returned directly as the body.
            TrinoDriverInfo info = driverDownloadService.getTrinoDriverInfo();
            return ResponseEntity.ok(info);
        } catch (Exception e) {
            log.error("Error retrieving Trino driver info", e);
            // The declared body type is TrinoDriverInfo, so a failure returns 500 with an empty
            // body and no error details.
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }

    @GetMapping("/trino/versions")
    @Operation(summary = "Get available Trino versions",
               description = "Returns a list of available Trino JDBC driver versions from Maven Central")
    @ApiResponse(responseCode = "200", description = "Versions retrieved successfully")
    public ResponseEntity<List<String>> getTrinoAvailableVersions() {
        try {
            // The version list is returned as the body exactly as the service supplies it.
            List<String> versions = driverDownloadService.getTrinoAvailableVersions();
            return ResponseEntity.ok(versions);
        } catch (Exception e) {
            log.error("Error retrieving Trino available versions", e);
            // On failure the body is an empty list. Only the 500 status tells an error apart from
            // a genuine empty result.
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(List.of());
        }
    }

    @GetMapping("/trino/installed-versions")
    @Operation(summary = "Get installed Trino versions",
               description = "Returns a list of locally installed Trino JDBC driver versions")
    @ApiResponse(responseCode = "200", description = "Installed versions retrieved successfully")
    public ResponseEntity<List<String>> getTrinoInstalledVersions() {
        try {
            // This call follows the same pattern as the available-versions endpoint and reads the
            // local installs instead.
            List<String> versions = driverDownloadService.getTrinoInstalledVersions();
            return ResponseEntity.ok(versions);
        } catch (Exception e) {
            log.error("Error retrieving Trino installed versions", e);
            // As with the available versions, a failure gives 500 with an empty list body.
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(List.of());
        }
    }

    @GetMapping("/trino/{version}/installed")
    @Operation(summary = "Check if Trino version is installed",
               description = "Checks if a specific Trino JDBC driver version is installed locally")
    @ApiResponse(responseCode = "200", description = "Installation status retrieved")
    public ResponseEntity<Map<String, Object>> isTrinoVersionInstalled(
            @Parameter(description = "Trino driver version (e.g., 446)")
            @PathVariable String version) {
        try {
            // When the check itself succeeds, the reply is always 200; a false result is a normal
            // answer, not an error.
            boolean installed = driverDownloadService.isTrinoVersionInstalled(version);
            return ResponseEntity.ok(Map.of("version", version, "installed", installed));
        } catch (Exception e) {
            log.error("Error checking Trino version installation: {}", version, e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                                .body(Map.of("error", String.valueOf(e.getMessage())));
        }
    }

    @PostMapping("/trino/download/{version}")
    @Operation(summary = "Download Trino driver",
               description = "Downloads and installs a specific Trino JDBC driver version from Maven Central")
    @ApiResponses(value = {
        @ApiResponse(responseCode = "200", description = "Trino driver downloaded successfully"),
        @ApiResponse(responseCode = "500", description = "Failed to download Trino driver")
    })
    public ResponseEntity<Map<String, Object>> downloadTrinoDriver(
            @Parameter(description = "Trino driver version (e.g., 446)")
            @PathVariable String version) {
        try {
            log.info("Initiating download for Trino driver version: {}", version);
            
            // The status is read with the same String cast as the generic endpoints, so a status
            // of another type is handled by the catch.
            Map<String, Object> result = driverDownloadService.downloadTrinoDriver(version);
            
            String status = (String) result.get("status");
            // Only SUCCESS gives 200. PARTIAL, ERROR and a missing status all give 500, with the
            // service's map as the body.
            if ("SUCCESS".equals(status)) {
                return ResponseEntity.ok(result);
            } else {
                return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(result);
            }
            
        } catch (Exception e) {
            log.error("Error downloading Trino driver version: {}", version, e);
            // The error body echoes the requested version so the client can match the failure to
            // its request.
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                                .body(Map.of(
                                    "status", "ERROR",
                                    "version", version,
                                    "error", "Failed to download Trino driver: " + e.getMessage()
                                ));
        }
    }

    @PostMapping("/trino/refresh/{version}")
    @Operation(summary = "Refresh Trino driver",
               description = "Deletes and re-downloads a specific Trino JDBC driver version")
    @ApiResponses(value = {
        @ApiResponse(responseCode = "200", description = "Trino driver refreshed successfully"),
        @ApiResponse(responseCode = "500", description = "Failed to refresh Trino driver")
    })
    public ResponseEntity<Map<String, Object>> refreshTrinoDriver(
            @Parameter(description = "Trino driver version (e.g., 446)")
            @PathVariable String version) {
        try {
            log.info("Initiating refresh for Trino driver version: {}", version);
            
            // The service result goes through the same SUCCESS-only mapping as the Trino download.
            Map<String, Object> result = driverDownloadService.refreshTrinoDriver(version);
            
            String status = (String) result.get("status");
            // Any result other than SUCCESS, including PARTIAL, is answered with 500, unlike
            // refreshDriver, which gives 206 for PARTIAL.
            if ("SUCCESS".equals(status)) {
                return ResponseEntity.ok(result);
            } else {
                return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(result);
            }
            
        } catch (Exception e) {
            log.error("Error refreshing Trino driver version: {}", version, e);
            // An exception from the service is reported with the same body shape as a download
            // failure, naming the version and the message.
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                                .body(Map.of(
                                    "status", "ERROR",
                                    "version", version,
                                    "error", "Failed to refresh Trino driver: " + e.getMessage()
                                ));
        }
    }
}
