package com.wellerix.utils.hms.mirror.security.jwt;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Configuration properties for JWT tokens.
 */
@Data
@Component
@ConfigurationProperties(prefix = "hms-mirror.jwt")
public class JwtProperties {

    /**
     * Secret key for signing JWT tokens.
     */
    private String secret = "";

    /**
     * Access token expiration time in milliseconds.
     * Default: 15 minutes (15 * 60 * 1000 = 900000)
     */
    private long expirationMs = 900_000L;

    /**
     * Refresh token expiration time in milliseconds.
     * Default: 7 days (7 * 24 * 60 * 60 * 1000 = 604800000)
     */
    private long refreshExpirationMs = 604_800_000L;

}
