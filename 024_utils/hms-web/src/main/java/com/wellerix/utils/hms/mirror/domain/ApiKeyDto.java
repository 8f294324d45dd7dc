package com.wellerix.utils.hms.mirror.domain;

import java.time.LocalDateTime;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An API key of a user for the /mcp endpoint. Only the hash of the key is kept; the prefix (hmsk_ and 8 hex characters) finds the candidates.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ApiKeyDto {
    private String id;
    private String label;
    private String keyHash;
    private String keyPrefix;
    private String ownerUsername;
    private Set<String> roles;
    private LocalDateTime created;
    private LocalDateTime lastUsed;
    private boolean revoked;
}
