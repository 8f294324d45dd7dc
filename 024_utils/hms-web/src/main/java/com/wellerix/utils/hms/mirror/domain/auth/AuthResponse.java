/*
 * UserInfo is a reduced view of User, with only id, username, email and role names, so the
 * response carries no password hash or lockout fields.
 */
package com.wellerix.utils.hms.mirror.domain.auth;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The tokens issued at login or refresh and the user they belong to.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AuthResponse {
    private String accessToken;
    private String refreshToken;
    private String tokenType;
    private long expiresIn;
    private UserInfo user;

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class UserInfo {
        private String id;
        private String username;
        private String email;
        private Set<String> roles;
    }
}
