/*
 * Lets callers check, set or randomly generate the JWT secret kept by JvmPreferencesService, as a
 * JSON API under /api/v1/admin/security. Class-level @PreAuthorize requires the ADMIN role on
 * every method. The bean exists only when hms-mirror.rocksdb.enabled is "true". Both write
 * endpoints answer with restartRequired true and a warning that sessions end after restart.
 */
package com.wellerix.utils.hms.mirror.web.controller.api.v1;

import com.wellerix.utils.hms.mirror.service.JvmPreferencesService;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST Controller for system-level security management.
 * Provides endpoints for JWT secret management.
 * Requires ADMIN role for all operations.
 */
@Slf4j
@RestController
@RequestMapping("/api/v1/admin/security")
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
@ConditionalOnProperty(
        name = "hms-mirror.rocksdb.enabled",
        havingValue = "true",
        matchIfMissing = false
)
@PreAuthorize("hasRole('ADMIN')")
public class SecurityManagementController {

    private final JvmPreferencesService jvmPreferencesService;

    /**
     * Check if JWT secret is configured.
     *
     * @return status indicating if custom JWT secret is configured
     */
    @GetMapping("/jwt-secret/status")
    public ResponseEntity<Map<String, Object>> getJwtSecretStatus() {
        // Only a boolean is returned; no endpoint here sends the secret back.
        boolean configured = jvmPreferencesService.isJwtSecretConfigured();
        return ResponseEntity.ok(Map.of("configured", configured));
    }

    /**
     * Set a custom JWT secret.
     *
     * @param request the request containing the new secret
     * @return success response
     */
    @PostMapping("/jwt-secret")
    public ResponseEntity<Map<String, Object>> setJwtSecret(@RequestBody Map<String, String> request) {
        // A body without a "secret" key yields null, which falls into the 400 below.
        String secret = request.get("secret");

        // Null or blank input gets the same "at least 32 bytes" message as a short secret, so
        // clients see one rule.
        if (secret == null || secret.isBlank()) {
            return ResponseEntity.badRequest()
                    .body(Map.of("status", "ERROR", "message", "JWT secret must be at least 32 bytes"));
        }

        // Length is counted in UTF-8 bytes, not characters. 32 ASCII characters pass exactly and
        // 31 fail. 11 three-byte characters make 33 bytes and pass.
        if (secret.getBytes(StandardCharsets.UTF_8).length < 32) {
            return ResponseEntity.badRequest()
                    .body(Map.of("status", "ERROR", "message", "JWT secret must be at least 32 bytes"));
        }

        try {
            // An IOException from storing yields 500 with its message echoed to the caller; other
            // exceptions are not caught here.
            jvmPreferencesService.saveJwtSecret(secret);
            return ResponseEntity.ok(Map.of(
                    "status", "SUCCESS",
                    "message", "JWT secret saved successfully",
                    "restartRequired", true,
                    "warning", "All active user sessions will be invalidated after restart. Users will need to log in again."
            ));
        } catch (IOException e) {
            log.error("Failed to save JWT secret", e);
            return ResponseEntity.internalServerError()
                    .body(Map.of("status", "ERROR", "message", "Failed to save JWT secret: " + e.getMessage()));
        }
    }

    /**
     * Generate and save a new random JWT secret.
     *
     * @return success response with generated secret status
     */
    @PostMapping("/jwt-secret/generate")
    public ResponseEntity<Map<String, Object>> generateJwtSecret() {
        try {
            // The generated value stays inside the service; the response only confirms it was
            // saved.
            jvmPreferencesService.generateAndSaveJwtSecret();
            return ResponseEntity.ok(Map.of(
                    "status", "SUCCESS",
                    "message", "JWT secret generated and saved successfully",
                    "restartRequired", true,
                    "warning", "All active user sessions will be invalidated after restart. Users will need to log in again."
            ));
        } catch (IOException e) {
            log.error("Failed to generate JWT secret", e);
            return ResponseEntity.internalServerError()
                    .body(Map.of("status", "ERROR", "message", "Failed to generate JWT secret: " + e.getMessage()));
        }
    }
}
