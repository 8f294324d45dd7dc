/*
 * Checks the gate in front of the API and /mcp: no token, a token with one signature character
 * changed and an unknown API key are each refused with 401, while a key created through
 * ApiKeyManagementService passes. It then reads the RocksDB status as the admin. Finally it shows
 * that generating the JWT secret answers 403 to a validly signed USER token but succeeds for the
 * admin, after which the secret reports as configured.
 */
package com.wellerix.utils.hms.mirror.web;

import static org.assertj.core.api.Assertions.assertThat;

import com.wellerix.utils.hms.mirror.domain.User;
import com.wellerix.utils.hms.mirror.repository.UserRepository;
import com.wellerix.utils.hms.mirror.security.jwt.JwtTokenProvider;
import com.wellerix.utils.hms.mirror.service.ApiKeyManagementService;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;

/**
 * Requests without a valid token are refused; the system status reports the store; only an admin
 * sets up the JWT secret; /mcp refuses keys it does not know.
 */
class SystemAndSecurityControllerTest extends WebProgramTestBase {

    @Autowired
    private JwtTokenProvider jwtTokenProvider;
    @Autowired
    private UserRepository userRepository;
    @Autowired
    private ApiKeyManagementService apiKeys;

    @Test
    @SuppressWarnings("unchecked")
    void tokensGateTheApiAndStatusReportsTheStore() throws Exception {
        // Registers or logs in the admin first, so the user exists for the lookup further down and
        // counts toward the store's keys; the request right after sends no token at all.
        adminToken();
        assertThat(rest.getForEntity("/api/v1/reports", String.class).getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
        HttpHeaders forged = new HttpHeaders();
        String token = adminToken();
        // Points at the fifth character after the last dot, inside the signature rather than at
        // its end, because the low bits of a final base64url character can be unused, so changing
        // that one might leave the decoded signature the same.
        int signatureChar = token.lastIndexOf('.') + 5;
        // Swapping that character between A and B always changes it, so the forged token differs
        // from a genuine one only in its signature.
        forged.setBearerAuth(token.substring(0, signatureChar) + (token.charAt(signatureChar) == 'A' ? 'B' : 'A')
                + token.substring(signatureChar + 1));
        assertThat(rest.exchange("/api/v1/reports", HttpMethod.GET, new HttpEntity<>(forged), String.class).getStatusCode())
                .isEqualTo(HttpStatus.UNAUTHORIZED);
        HttpHeaders apiKey = new HttpHeaders();
        apiKey.setBearerAuth("hmsk_0123456789abcdef0123456789abcdef");
        assertThat(rest.exchange("/mcp", HttpMethod.POST, new HttpEntity<>("{}", apiKey), String.class).getStatusCode())
                .isEqualTo(HttpStatus.UNAUTHORIZED);
        User admin = userRepository.findByUsername("admin").orElseThrow();
        HttpHeaders issuedKey = new HttpHeaders();
        // The key is issued for the stored admin user; the map returned by create holds the token
        // string under key.
        issuedKey.setBearerAuth((String) apiKeys.create("agent", admin).get("key"));
        // the key passes /mcp authentication; a message without an id is a notification
        issuedKey.setContentType(MediaType.APPLICATION_JSON);
        assertThat(rest.exchange("/mcp", HttpMethod.POST, new HttpEntity<>("{}", issuedKey), String.class).getStatusCode())
                .isEqualTo(HttpStatus.ACCEPTED);

        Map<String, Object> status = call(HttpMethod.GET, "/api/v1/system/status/rocksdb", null, Map.class).getBody();
        assertThat(status).containsEntry("enabled", true).containsEntry("status", "UP");
        // the admin user and the key are stored in their own column families, not in the default one
        assertThat(((Number) status.get("estimatedKeys")).longValue()).isPositive();

        // bob is built in memory and not saved; his token is signed by the program's own provider,
        // so the 403 comes from the missing admin role, not from a bad token.
        User plainUser = User.builder().id("u-2").username("bob").roles(Set.of("USER")).build();
        HttpHeaders userHeaders = new HttpHeaders();
        userHeaders.setBearerAuth(jwtTokenProvider.generateAccessToken(plainUser));
        assertThat(rest.exchange("/api/v1/admin/security/jwt-secret/generate", HttpMethod.POST,
                new HttpEntity<>(userHeaders), Map.class).getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);

        assertThat(call(HttpMethod.POST, "/api/v1/admin/security/jwt-secret/generate", null, Map.class).getStatusCode())
                .isEqualTo(HttpStatus.OK);
        assertThat(call(HttpMethod.GET, "/api/v1/admin/security/jwt-secret/status", null, Map.class).getBody())
                .containsEntry("configured", true);
    }
}
