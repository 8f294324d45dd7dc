/*
 * Exposes HTTP endpoints that list JDBC drivers for metastore databases, list their remotely
 * available and locally installed versions, and download or re-download a chosen version. Each
 * handler delegates to the injected MetastoreDriverDownloadService and wraps its result in a map.
 * Any exception is turned into a 500 response that carries the message. For download and refresh,
 * the service's "status" string picks the HTTP status: SUCCESS gives 200, ERROR gives 500,
 * refresh's PARTIAL gives 206, and any other value gives 202.
 */
package com.wellerix.utils.hms.mirror.web.controller.api.v1;

import com.wellerix.utils.hms.mirror.service.MetastoreDriverDownloadService;
import com.wellerix.utils.hms.mirror.service.MetastoreDriverDownloadService.MetastoreDriverInfo;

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
 * Controller for managing metastore RDBMS drivers.
 * Provides APIs to download and install JDBC drivers for various metastore databases.
 */
@CrossOrigin
@RestController
@RequestMapping("/api/v1/drivers/metastore")
@Tag(name = "Metastore Driver Management", description = "Metastore RDBMS JDBC driver download and management operations")
@Slf4j
public class MetastoreDriverManagementController {

    /**
     * Set once through the constructor and final, so every handler shares the same service
     * instance.
     */
    private final MetastoreDriverDownloadService metastoreDriverDownloadService;

    @Autowired
    public MetastoreDriverManagementController(MetastoreDriverDownloadService metastoreDriverDownloadService) {
        // Constructor injection keeps the service required; the controller cannot be built without
        // it.
        this.metastoreDriverDownloadService = metastoreDriverDownloadService;
    }

    /**
     * Get list of available metastore drivers.
     */
    @GetMapping("/available")
    @Operation(
            summary = "List available metastore drivers",
            description = "Returns a list of all available metastore RDBMS drivers with their installation status"
    )
    @ApiResponse(
            responseCode = "200",
            description = "Drivers retrieved successfully",
            content = @Content(schema = @Schema(implementation = List.class))
    )
    public ResponseEntity<Map<String, Object>> getAvailableDrivers() {
        // Any exception from the service, including one thrown while the response map is built, is
        // turned into a 500 with the error text. The count is simply the size of the returned
        // list.
        try {
            List<MetastoreDriverInfo> drivers = metastoreDriverDownloadService.getAvailableDrivers();
            return ResponseEntity.ok(Map.of(
                    "drivers", drivers,
                    "count", drivers.size()
            ));
        } catch (Exception e) {
            log.error("Error retrieving available metastore drivers", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(Map.of("error", "Failed to retrieve available drivers: " + e.getMessage()));
        }
    }

    /**
     * Get available versions for a specific driver.
     */
    @GetMapping("/{driverId}/versions")
    @Operation(
            summary = "List available versions for a driver",
            description = "Returns a list of all available versions for the specified driver from Maven Central"
    )
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Versions retrieved successfully"),
            @ApiResponse(responseCode = "404", description = "Driver not found"),
            @ApiResponse(responseCode = "500", description = "Failed to retrieve versions")
    })
    public ResponseEntity<Map<String, Object>> getAvailableVersions(
            @Parameter(description = "Driver ID (mysql, postgres, oracle, mariadb)")
            @PathVariable String driverId) {
        try {
            log.info("Fetching available versions for driver: {}", driverId);
            // The driverId is passed to the service unchanged. An empty list is read as an unknown
            // driver and answered with 404, so a known driver that has no versions also gets 404.
            List<String> versions = metastoreDriverDownloadService.getAvailableVersions(driverId);

            if (versions.isEmpty()) {
                return ResponseEntity.status(HttpStatus.NOT_FOUND)
                        .body(Map.of("error", "No versions found for driver: " + driverId));
            }

            return ResponseEntity.ok(Map.of(
                    "driverId", driverId,
                    "versions", versions,
                    "count", versions.size()
            ));
        } catch (Exception e) {
            log.error("Error retrieving versions for driver: {}", driverId, e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(Map.of("error", "Failed to retrieve versions: " + e.getMessage()));
        }
    }

    /**
     * Get installed versions for a specific driver.
     */
    @GetMapping("/{driverId}/installed-versions")
    @Operation(
            summary = "List installed versions for a driver",
            description = "Returns a list of locally installed versions for the specified driver"
    )
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Installed versions retrieved successfully"),
            @ApiResponse(responseCode = "404", description = "Driver not found"),
            @ApiResponse(responseCode = "500", description = "Failed to retrieve installed versions")
    })
    public ResponseEntity<Map<String, Object>> getInstalledVersions(
            @Parameter(description = "Driver ID (mysql, postgres, oracle, mariadb)")
            @PathVariable String driverId) {
        try {
            // The installed list comes from the full driver list rather than a direct lookup. It
            // takes the first driver whose id equals driverId, compared case-sensitively.
            log.info("Fetching installed versions for driver: {}", driverId);

            // Get all drivers and find the one matching the driverId
            MetastoreDriverInfo driver = metastoreDriverDownloadService.getAvailableDrivers()
                    .stream()
                    .filter(d -> d.getId().equals(driverId))
                    .findFirst()
                    .orElse(null);

            // No driver with a matching id gives 404 before any version data is touched.
            if (driver == null) {
                return ResponseEntity.status(HttpStatus.NOT_FOUND)
                        .body(Map.of("error", "Driver not found: " + driverId));
            }

            // Extract installed versions
            List<String> installedVersions = driver.getInstalledVersions().values().stream()
                    .filter(v -> v.isInstalled())
                    .map(v -> v.getVersion())
                    .sorted()
                    .toList();

            // Installed versions are those values of the driver's installed-versions map whose
            // isInstalled flag is set. They are sorted as plain strings, so "10.0" comes before
            // "9.1". defaultVersion is taken from the driver itself, not from this list.
            return ResponseEntity.ok(Map.of(
                    "driverId", driverId,
                    "versions", installedVersions,
                    "defaultVersion", driver.getDefaultVersion(),
                    "count", installedVersions.size()
            ));
        } catch (Exception e) {
            log.error("Error retrieving installed versions for driver: {}", driverId, e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(Map.of("error", "Failed to retrieve installed versions: " + e.getMessage()));
        }
    }

    /**
     * Download and install a specific driver version.
     */
    @PostMapping("/download/{driverId}/{version}")
    @Operation(
            summary = "Download and install a driver version",
            description = "Downloads and installs the specified version of a metastore RDBMS driver"
    )
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Driver download initiated successfully"),
            @ApiResponse(responseCode = "400", description = "Invalid driver ID or version"),
            @ApiResponse(responseCode = "500", description = "Failed to download driver")
    })
    public ResponseEntity<Map<String, Object>> downloadDriver(
            @Parameter(description = "Driver ID (URL-encoded: mysql, postgres, oracle, mariadb)")
            @PathVariable String driverId,
            @Parameter(description = "Version to download (URL-encoded: 8.2.0, 42.7.2)")
            @PathVariable String version) {
        try {
            log.info("Initiating download for driver: {} version: {}", driverId, version);
            // The service's result map is the response body in every branch below; only the HTTP
            // status depends on its "status" entry.
            Map<String, Object> result = metastoreDriverDownloadService.downloadDriver(driverId, version);

            // The status must be a String or null for the cast. A null status fails both equals
            // checks and falls into the 202 branch.
            String status = (String) result.get("status");
            if ("SUCCESS".equals(status)) {
                return ResponseEntity.ok(result);
            } else if ("ERROR".equals(status)) {
                return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(result);
            } else {
                // Anything other than SUCCESS or ERROR, including a missing status, is answered
                // with 202 Accepted and the service's map.
                return ResponseEntity.accepted().body(result);
            }
        } catch (Exception e) {
            // Exceptions from the service or from the cast produce an ERROR body that echoes both
            // path values, so the client can tell which request failed.
            log.error("Error downloading driver: {} version: {}", driverId, version, e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(Map.of(
                            "status", "ERROR",
                            "driverId", driverId,
                            "version", version,
                            "error", "Failed to download driver: " + e.getMessage()
                    ));
        }
    }

    /**
     * Refresh a driver (delete and re-download).
     */
    @PostMapping("/refresh/{driverId}/{version}")
    @Operation(
            summary = "Refresh a driver version",
            description = "Deletes and re-downloads the specified version of a metastore RDBMS driver to address possible corruption"
    )
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Driver refresh completed successfully"),
            @ApiResponse(responseCode = "400", description = "Invalid driver ID or version"),
            @ApiResponse(responseCode = "500", description = "Failed to refresh driver")
    })
    public ResponseEntity<Map<String, Object>> refreshDriver(
            @Parameter(description = "Driver ID (URL-encoded: mysql, postgres, oracle, mariadb)")
            @PathVariable String driverId,
            @Parameter(description = "Version to refresh (URL-encoded: 8.2.0, 42.7.2)")
            @PathVariable String version) {
        try {
            log.info("Initiating refresh for driver: {} version: {}", driverId, version);
            // Refresh adds a PARTIAL status, which maps to 206 Partial Content. The other branches
            // match downloadDriver.
            Map<String, Object> result = metastoreDriverDownloadService.refreshDriver(driverId, version);

            String status = (String) result.get("status");
            if ("SUCCESS".equals(status)) {
                return ResponseEntity.ok(result);
            } else if ("PARTIAL".equals(status)) {
                // PARTIAL is only checked here; downloadDriver would send the same value to its
                // 202 branch.
                return ResponseEntity.status(HttpStatus.PARTIAL_CONTENT).body(result);
            } else if ("ERROR".equals(status)) {
                return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(result);
            } else {
                return ResponseEntity.accepted().body(result);
            }
        } catch (Exception e) {
            // Mirrors the download error body, with status ERROR and both path values, so clients
            // can handle the two endpoints alike.
            log.error("Error refreshing driver: {} version: {}", driverId, version, e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(Map.of(
                            "status", "ERROR",
                            "driverId", driverId,
                            "version", version,
                            "error", "Failed to refresh driver: " + e.getMessage()
                    ));
        }
    }
}
