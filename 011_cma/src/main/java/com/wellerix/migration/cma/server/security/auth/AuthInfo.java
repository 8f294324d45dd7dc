/*
 * Response body for /auth/info that carries the name of the active authentication type.
 */
package com.wellerix.migration.cma.server.security.auth;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class AuthInfo {
    private String authType;
}
