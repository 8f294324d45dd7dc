package com.wellerix.utils.hms.mirror.security.jwt;

import java.util.Set;

/**
 * The user a request was authenticated as (from a JWT or an API key).
 */
public record JwtUserPrincipal(String id, String username, Set<String> roles) {
}
