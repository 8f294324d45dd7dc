package com.wellerix.utils.hms.mirror.security.jwt;

import com.wellerix.utils.hms.mirror.domain.User;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jose.crypto.MACVerifier;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * Issues and checks the program's HS256-signed tokens. The claim "type" tells them apart: "access"
 * (login), "refresh" (to get new access tokens), "mcp-session" and "forwarding" (internal calls made
 * for an /mcp request). The subject is the user id; "username" and "roles" ride along.
 */
@Slf4j
@Component
public class JwtTokenProvider {

    private static final long FORWARDING_EXPIRATION_MS = 5 * 60 * 1000L;

    private final JwtProperties jwtProperties;
    private final byte[] key;

    public JwtTokenProvider(JwtProperties jwtProperties) {
        this.jwtProperties = jwtProperties;
        this.key = signingKey(jwtProperties.getSecret());
    }

    /**
     * A blank secret gives a random key for this process only (tokens die with a restart). Any other
     * secret is hashed to the 256 bits HS256 needs.
     */
    private static byte[] signingKey(String secret) {
        if (secret == null || secret.isBlank()) {
            log.warn("hms-mirror.jwt.secret is not set; tokens are signed with a random key and end with this process");
            byte[] random = new byte[32];
            new SecureRandom().nextBytes(random);
            return random;
        }
        try {
            return MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public long getExpirationMs() {
        return jwtProperties.getExpirationMs();
    }

    public String generateAccessToken(User user) {
        return generate(user.getId(), user.getUsername(), user.getRoles(), "access", jwtProperties.getExpirationMs());
    }

    public String generateRefreshToken(User user) {
        return generate(user.getId(), user.getUsername(), user.getRoles(), "refresh", jwtProperties.getRefreshExpirationMs());
    }

    /**
     * The token the chat's CLI presents at /mcp for the user it acts for; it lives as long as a
     * refresh token.
     */
    public String generateMcpSessionToken(String userId, String username, Set<String> roles) {
        return generate(userId, username, roles, "mcp-session", jwtProperties.getRefreshExpirationMs());
    }

    public String generateForwardingToken(String userId, String username, Set<String> roles) {
        return generate(userId, username, roles, "forwarding", FORWARDING_EXPIRATION_MS);
    }

    private String generate(String userId, String username, Collection<String> roles, String type, long validityMs) {
        Date now = new Date();
        JWTClaimsSet claims = new JWTClaimsSet.Builder()
                .jwtID(UUID.randomUUID().toString())
                .subject(userId)
                .claim("username", username)
                .claim("roles", roles == null ? List.of() : List.copyOf(roles))
                .claim("type", type)
                .issueTime(now)
                .expirationTime(new Date(now.getTime() + validityMs))
                .build();
        SignedJWT jwt = new SignedJWT(new JWSHeader(JWSAlgorithm.HS256), claims);
        try {
            jwt.sign(new MACSigner(key));
        } catch (JOSEException e) {
            throw new IllegalStateException("Failed to sign token", e);
        }
        return jwt.serialize();
    }

    /**
     * True for a token signed with this key that has not expired.
     */
    public boolean validateToken(String token) {
        try {
            SignedJWT jwt = SignedJWT.parse(token);
            if (!jwt.verify(new MACVerifier(key))) {
                return false;
            }
            Date expiration = jwt.getJWTClaimsSet().getExpirationTime();
            return expiration != null && expiration.after(new Date());
        } catch (ParseException | JOSEException e) {
            log.debug("Invalid token: {}", e.getMessage());
            return false;
        }
    }

    private JWTClaimsSet claims(String token) {
        try {
            return SignedJWT.parse(token).getJWTClaimsSet();
        } catch (ParseException e) {
            throw new IllegalArgumentException("Malformed token", e);
        }
    }

    public String getTokenType(String token) {
        return (String) claims(token).getClaim("type");
    }

    public String getUserIdFromToken(String token) {
        return claims(token).getSubject();
    }

    public String getUsernameFromToken(String token) {
        return (String) claims(token).getClaim("username");
    }

    public Set<String> getRolesFromToken(String token) {
        Set<String> roles = new LinkedHashSet<>();
        Object value = claims(token).getClaim("roles");
        if (value instanceof Collection<?> list) {
            list.forEach(role -> roles.add(String.valueOf(role)));
        }
        return roles;
    }
}
