/*
 * Authenticates requests to /mcp and any path below it using a Bearer credential that is either a
 * JWT or an API key starting with hmsk_. doFilterInternal chooses the branch from the credential's
 * shape. On success, each branch puts an authentication into the Spring Security context, stores a
 * forwarding token from JwtTokenProvider as a request attribute, and then lets the chain continue.
 * On failure it writes a 401 JSON body and stops the chain. Successful API-key logins record a
 * time in a concurrent map, which flushLastUsedUpdates later drains from the scheduler thread and
 * saves through ApiKeyRepository.
 */
package com.wellerix.utils.hms.mirror.security;

import com.wellerix.utils.hms.mirror.domain.ApiKeyDto;
import com.wellerix.utils.hms.mirror.domain.User;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;
import com.wellerix.utils.hms.mirror.repository.ApiKeyRepository;
import com.wellerix.utils.hms.mirror.repository.UserRepository;
import com.wellerix.utils.hms.mirror.security.jwt.JwtTokenProvider;
import com.wellerix.utils.hms.mirror.security.jwt.JwtUserPrincipal;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.authentication.WebAuthenticationDetailsSource;
import org.springframework.util.AntPathMatcher;
import org.springframework.web.filter.OncePerRequestFilter;

@Slf4j
@RequiredArgsConstructor
public class McpAuthenticationFilter extends OncePerRequestFilter {

    private final JwtTokenProvider jwtTokenProvider;
    private final ApiKeyRepository apiKeyRepository;
    private final UserRepository userRepository;
    private final PasswordEncoder passwordEncoder;

    private static final String AUTHORIZATION_HEADER = "Authorization";
    private static final String BEARER_PREFIX = "Bearer ";
    private static final String API_KEY_PREFIX = "hmsk_";
    /**
     * The lookup prefix length is the 5-character hmsk_ marker plus 8 more characters, and any key
     * shorter than this is rejected before a lookup.
     */
    private static final int API_KEY_PREFIX_LENGTH = 13;
    /**
     * Request attribute that holds the forwarding token for code that handles the same request
     * later.
     */
    private static final String MCP_AUTH_CREDENTIAL_ATTR = "mcp.auth.credential";

    private final AntPathMatcher pathMatcher = new AntPathMatcher();
    /**
     * Keyed by API key id, this map holds only the latest use time per key between flushes, so
     * many uses of one key lead to a single save.
     */
    private final ConcurrentHashMap<String, LocalDateTime> pendingLastUsedUpdates = new ConcurrentHashMap<>();

    @Override
    protected boolean shouldNotFilter(HttpServletRequest request) {
        String path = request.getServletPath();
        // Only /mcp itself and paths under /mcp/ are filtered. The servlet path excludes the
        // context path. The info logs run on every filtered request and record only whether the
        // header exists and has the Bearer prefix, never its value.
        boolean skip = !"/mcp".equals(path) && !pathMatcher.match("/mcp/**", path);
        if (!skip) {
            log.info("McpAuthenticationFilter ACTIVE for path: {} method: {}", path, request.getMethod());
            String authHeader = request.getHeader(AUTHORIZATION_HEADER);
            log.info("  Authorization header present: {}, starts with Bearer: {}",
                    authHeader != null, authHeader != null && authHeader.startsWith(BEARER_PREFIX));
        }
        return skip;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response,
                                     FilterChain filterChain) throws ServletException, IOException {

        String authHeader = request.getHeader(AUTHORIZATION_HEADER);

        // The Bearer check is case-sensitive and includes the trailing space; a missing header or
        // any other scheme returns 401 without calling the chain.
        if (authHeader == null || !authHeader.startsWith(BEARER_PREFIX)) {
            sendUnauthorized(response, "Missing or invalid Authorization header");
            return;
        }

        String credential = authHeader.substring(BEARER_PREFIX.length());

        try {
            // The dot test comes first, so any credential containing a dot takes the JWT route,
            // even one that starts with hmsk_.
            if (credential.contains(".")) {
                // JWT token
                if (!authenticateWithJwt(request, response, credential)) {
                    return;
                }
            } else if (credential.startsWith(API_KEY_PREFIX)) {
                // API key
                if (!authenticateWithApiKey(request, response, credential)) {
                    return;
                }
            } else {
                sendUnauthorized(response, "Unrecognized credential format");
                return;
            }
        } catch (Exception e) {
            log.error("MCP authentication error: {}", e.getMessage());
            sendUnauthorized(response, "Authentication failed");
            return;
        }

        // Reached only when a branch returned true, so the security context and the forwarding
        // attribute are already set.
        filterChain.doFilter(request, response);
    }

    /**
     * On failure this writes the 401 itself and returns false, so the caller only has to return. A
     * valid token is not enough: its type must also be mcp-session.
     */
    private boolean authenticateWithJwt(HttpServletRequest request, HttpServletResponse response,
                                         String jwt) throws IOException {
        if (!jwtTokenProvider.validateToken(jwt)) {
            sendUnauthorized(response, "Invalid JWT token");
            return false;
        }

        String tokenType = jwtTokenProvider.getTokenType(jwt);
        if (!"mcp-session".equals(tokenType)) {
            sendUnauthorized(response, "Invalid token type for MCP endpoint");
            return false;
        }

        String userId = jwtTokenProvider.getUserIdFromToken(jwt);
        String username = jwtTokenProvider.getUsernameFromToken(jwt);
        Set<String> roles = jwtTokenProvider.getRolesFromToken(jwt);

        setSecurityContext(request, userId, username, roles);

        // Generate a forwarding token for internal downstream calls
        String forwardingToken = jwtTokenProvider.generateForwardingToken(userId, username, roles);
        request.setAttribute(MCP_AUTH_CREDENTIAL_ATTR, forwardingToken);

        log.debug("MCP JWT authentication for user: {} with roles: {}", username, roles);
        return true;
    }

    /**
     * Candidates are looked up by the first 13 characters, and then the full key is checked
     * against each stored hash. For example, hmsk_ABCDEFGH1234 is looked up by hmsk_ABCDEFGH.
     */
    private boolean authenticateWithApiKey(HttpServletRequest request, HttpServletResponse response,
                                            String apiKey) throws IOException, RepositoryException {
        if (apiKey.length() < API_KEY_PREFIX_LENGTH) {
            sendUnauthorized(response, "Invalid API key format");
            return false;
        }

        String prefix = apiKey.substring(0, API_KEY_PREFIX_LENGTH);
        List<ApiKeyDto> candidates = apiKeyRepository.findByPrefix(prefix);

        // Several keys can share a prefix. Revoked keys are skipped, and the first remaining key
        // whose hash matches wins. If nothing matches, including when the list is empty, the loop
        // falls through to the 401 below.
        for (ApiKeyDto candidate : candidates) {
            if (candidate.isRevoked()) {
                continue;
            }

            // The encoder hashes the presented key with the salt held in the stored hash, so each
            // candidate costs one BCrypt check.
            if (passwordEncoder.matches(apiKey, candidate.getKeyHash())) {
                // Verify owner still exists
                Optional<User> userOpt = userRepository.findByUsername(candidate.getOwnerUsername());
                // A matching key whose owner is missing ends the search with 401 rather than
                // trying further candidates.
                if (userOpt.isEmpty()) {
                    log.warn("API key owner '{}' not found in user repository", candidate.getOwnerUsername());
                    sendUnauthorized(response, "API key owner not found");
                    return false;
                }

                User user = userOpt.get();
                // Roles come from the key record, and the user record supplies only the id and
                // username.
                Set<String> roles = candidate.getRoles();

                setSecurityContext(request, user.getId(), user.getUsername(), roles);

                // Generate a forwarding token for internal downstream calls
                String forwardingToken = jwtTokenProvider.generateForwardingToken(user.getId(), user.getUsername(), roles);
                request.setAttribute(MCP_AUTH_CREDENTIAL_ATTR, forwardingToken);

                // Track lastUsed in memory; written out in batches by flushLastUsedUpdates()
                pendingLastUsedUpdates.put(candidate.getId(), LocalDateTime.now());

                log.debug("MCP API key authentication for user: {} with roles: {}", user.getUsername(), roles);
                return true;
            }
        }

        sendUnauthorized(response, "Invalid API key");
        return false;
    }

    private void setSecurityContext(HttpServletRequest request, String userId, String username,
                                     Set<String> roles) {
        // Each role gets the ROLE_ prefix, so ADMIN becomes ROLE_ADMIN, which is the form hasRole
        // checks expect. The principal keeps the raw names, and the credentials are null because
        // the credential has already been verified.
        Set<SimpleGrantedAuthority> authorities = roles.stream()
                .map(role -> new SimpleGrantedAuthority("ROLE_" + role))
                .collect(Collectors.toSet());

        UsernamePasswordAuthenticationToken authentication =
                new UsernamePasswordAuthenticationToken(
                        new JwtUserPrincipal(userId, username, roles),
                        null,
                        authorities
                );
        // Adds request details such as the remote address and session id to the authentication.
        authentication.setDetails(new WebAuthenticationDetailsSource().buildDetails(request));
        SecurityContextHolder.getContext().setAuthentication(authentication);
    }

    /**
     * The message is placed into the JSON unescaped, so it must not contain quotes or backslashes;
     * every caller passes a fixed literal.
     */
    private void sendUnauthorized(HttpServletResponse response, String message) throws IOException {
        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        response.setContentType("application/json");
        response.getWriter().write("{\"error\":\"" + message + "\"}");
    }

    /**
     * Flush pending lastUsed updates. Called by McpAuthFilterConfig's scheduled task.
     */
    public void flushLastUsedUpdates() {
        // Runs on the scheduler thread while request threads may still be adding entries.
        if (pendingLastUsedUpdates.isEmpty()) {
            return;
        }

        // Drain pending updates, removing only entries not changed since they were read
        Map<String, LocalDateTime> updates = new ConcurrentHashMap<>();
        pendingLastUsedUpdates.forEach((k, v) -> {
            // remove(k, v) succeeds only if the value is still v. If a request stored a newer time
            // t2 after t1 was read, then t1 is not written and t2 stays for the next flush.
            if (pendingLastUsedUpdates.remove(k, v)) {
                updates.put(k, v);
            }
        });

        for (Map.Entry<String, LocalDateTime> entry : updates.entrySet()) {
            try {
                Optional<ApiKeyDto> keyOpt = apiKeyRepository.findById(entry.getKey());
                // A key that was deleted after it was used is skipped without a log entry.
                if (keyOpt.isPresent()) {
                    ApiKeyDto key = keyOpt.get();
                    key.setLastUsed(entry.getValue());
                    apiKeyRepository.save(key);
                }
            } catch (Exception e) {
                log.warn("Failed to update lastUsed for API key {}: {}", entry.getKey(), e.getMessage());
            }
        }

        // The count covers every drained entry, including keys that were missing or failed to
        // save.
        log.debug("Flushed {} API key lastUsed updates", updates.size());
    }
}
