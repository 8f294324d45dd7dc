/*
 * Administrator view of one user. It adds account state (active flag, lock-out, failed-login
 * count) and the login and creation times to the identity fields.
 */
package com.wellerix.utils.hms.mirror.domain.user;

import java.time.LocalDateTime;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A user as shown to administrators, with login and lock-out state.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class UserDetailDto {
    private String id;
    private String username;
    private String email;
    private Set<String> roles;
    private boolean active;
    private boolean lockedOut;
    /**
     * A primitive, so it reads as 0 when never set.
     */
    private int failedLoginAttempts;
    private LocalDateTime lastLoginAt;
    private LocalDateTime createdAt;
}
