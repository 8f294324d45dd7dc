package com.wellerix.utils.hms.mirror.domain;


import java.time.LocalDateTime;
import java.util.HashSet;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A user of the program. Roles are role names such as ADMIN and USER.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class User {
    private String id;
    private String username;
    private String email;
    private String passwordHash;
    /** Subject of the OIDC account the user was provisioned for, or null. */
    private String oidcSubject;
    @Builder.Default
    private Set<String> roles = new HashSet<>();
    private boolean active;
    private int failedLoginAttempts;
    private boolean lockedOut;
    private LocalDateTime lockedAt;
    private LocalDateTime lastLoginAt;
    private LocalDateTime createdAt;
    private LocalDateTime updatedAt;

    public boolean hasRole(String role) {
        return roles != null && roles.contains(role);
    }
}
