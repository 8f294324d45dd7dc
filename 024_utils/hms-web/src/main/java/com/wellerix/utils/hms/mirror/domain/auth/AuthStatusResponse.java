package com.wellerix.utils.hms.mirror.domain.auth;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Whether any user exists yet, who the admin is and whether registration is open.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AuthStatusResponse {
    private boolean hasUsers;
    private String adminUsername;
    private long userCount;
    private boolean registrationOpen;
}
