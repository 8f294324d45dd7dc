/*
 * Reads the bearer token from the Authorization header and checks its signature, expiry and type
 * with JwtTokenProvider. On success it puts a JwtUserPrincipal with ROLE_-prefixed authorities
 * into the security context for the rest of the request. Every other case leaves the context as it
 * was: no header, another scheme, a bad token, or an authentication already set. The request
 * always continues down the chain.
 */
package com.wellerix.utils.hms.mirror.security.jwt;

import java.io.IOException;
import java.util.Set;
import java.util.stream.Collectors;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.authentication.WebAuthenticationDetailsSource;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Signs a request in from its "Authorization: Bearer" access token (or the forwarding token of an
 * /mcp call). A missing or invalid token leaves the request anonymous; the filter chain decides
 * whether that is enough.
 */
public class JwtAuthenticationFilter extends OncePerRequestFilter {

    /**
     * The trailing space is part of the match, so "Bearer" with no token, or a lowercase "bearer",
     * is ignored.
     */
    private static final String BEARER_PREFIX = "Bearer ";
    /**
     * Refresh and mcp-session tokens are not accepted here, even when validly signed.
     */
    private static final Set<String> ACCEPTED_TYPES = Set.of("access", "forwarding");

    private final JwtTokenProvider jwtTokenProvider;

    public JwtAuthenticationFilter(JwtTokenProvider jwtTokenProvider) {
        this.jwtTokenProvider = jwtTokenProvider;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {
        String header = request.getHeader("Authorization");
        // Skipping when an authentication is already present keeps one set by an earlier filter,
        // such as the /mcp filter that SecurityConfig places ahead of this one.
        if (header != null && header.startsWith(BEARER_PREFIX)
                && SecurityContextHolder.getContext().getAuthentication() == null) {
            String token = header.substring(BEARER_PREFIX.length());
            // validateToken runs first, so the claim readers below only parse tokens whose
            // signature and expiry have passed.
            if (jwtTokenProvider.validateToken(token) && ACCEPTED_TYPES.contains(jwtTokenProvider.getTokenType(token))) {
                Set<String> roles = jwtTokenProvider.getRolesFromToken(token);
                // The credentials are null because the token has already been checked. Role
                // "ADMIN" becomes authority "ROLE_ADMIN", which is the form role checks compare
                // against.
                UsernamePasswordAuthenticationToken authentication = new UsernamePasswordAuthenticationToken(
                        new JwtUserPrincipal(jwtTokenProvider.getUserIdFromToken(token),
                                jwtTokenProvider.getUsernameFromToken(token), roles),
                        null,
                        roles.stream().map(role -> new SimpleGrantedAuthority("ROLE_" + role)).collect(Collectors.toSet()));
                // The details record request information such as the remote address alongside the
                // authentication.
                authentication.setDetails(new WebAuthenticationDetailsSource().buildDetails(request));
                SecurityContextHolder.getContext().setAuthentication(authentication);
            }
        }
        // This runs whether or not authentication succeeded. Turning away anonymous requests is
        // left to the authorization rules.
        chain.doFilter(request, response);
    }
}
