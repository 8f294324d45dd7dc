/*
 * Request body holding the username, email and plain password for sign-up; this class makes no
 * checks on them.
 */
package com.wellerix.utils.hms.mirror.domain.auth;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Self-registration of a new user.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RegisterRequest {
    private String username;
    private String email;
    private String password;
}
