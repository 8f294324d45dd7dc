package com.wellerix.utils.hms.mirror.security.oidc;

import com.wellerix.utils.hms.mirror.domain.OidcAuthResult;
import com.wellerix.utils.hms.mirror.domain.User;
import com.wellerix.utils.hms.mirror.exceptions.LdapGroupAccessDeniedException;
import com.wellerix.utils.hms.mirror.security.jwt.JwtTokenProvider;
import com.wellerix.utils.hms.mirror.service.OidcAuthenticationService;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.security.core.Authentication;
import org.springframework.security.oauth2.core.oidc.user.OidcUser;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.stereotype.Component;

/**
 * Handles successful OIDC authentication.
 * Creates/updates the user and issues JWT tokens.
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class OidcAuthenticationSuccessHandler implements AuthenticationSuccessHandler {

    private final OidcAuthenticationService oidcAuthenticationService;
    private final JwtTokenProvider jwtTokenProvider;

    // Frontend URL for redirect after successful login
    private static final String FRONTEND_CALLBACK_URL = "/login/callback";

    // Frontend URL for redirect on failure
    private static final String FRONTEND_LOGIN_URL = "/login";

    @Override
    public void onAuthenticationSuccess(HttpServletRequest request,
                                        HttpServletResponse response,
                                        Authentication authentication) throws IOException, ServletException {

        // Only OidcUser principals are handled
        if (authentication.getPrincipal() instanceof OidcUser oidcUser) {
            // Group access is checked before the admin check, user lookup and token issuing. If
            // any of these steps throws, no tokens are generated.
            try {
                // Process the OIDC user and extract user info
                OidcAuthResult authResult = oidcAuthenticationService.processOidcUser(oidcUser);

                log.info("OpenID Connect (OIDC) authentication successful for user: {} (subject: {})",
                        authResult.getUsername(), authResult.getSubject());

                // Validate group access if configured
                oidcAuthenticationService.validateGroupAccess(authResult);

                // Check if user should be admin
                boolean isAdmin = oidcAuthenticationService.isAdminUser(authResult);

                // Find or create the user
                User user = oidcAuthenticationService.findOrCreateUser(authResult, isAdmin);

                // Set last login timestamp
                user.setLastLoginAt(LocalDateTime.now());

                // Generate JWT tokens
                String accessToken = jwtTokenProvider.generateAccessToken(user);
                String refreshToken = jwtTokenProvider.generateRefreshToken(user);

                log.info("Issued JWT tokens for OIDC user: {} (admin: {})", user.getUsername(), isAdmin);

                // Redirect to frontend with tokens
                redirectWithTokens(response, accessToken, refreshToken);

            } catch (LdapGroupAccessDeniedException e) {
                // Only a group denial passes its own message through to the login page.
                log.warn("OpenID Connect (OIDC) user access denied: {}", e.getMessage());
                redirectWithError(response, e.getMessage());
            } catch (Exception e) {
                // Other failures are logged with the stack trace, but the user only sees generic
                // text, so exception details never reach the URL.
                log.error("Error processing OpenID Connect (OIDC) authentication", e);
                redirectWithError(response, "Authentication failed. Please try again.");
            }
        } else {
            // Any principal that is not an OidcUser lands here, and no user is looked up or
            // created for it.
            log.error("Authentication principal is not an OidcUser");
            redirectWithError(response, "Invalid authentication response");
        }
    }

    /**
     * Redirects to the frontend callback at /login/callback with JWT tokens in the URL fragment (hash).
     * Fragments are not sent to the server.
     */
    private void redirectWithTokens(HttpServletResponse response, String accessToken, String refreshToken) throws IOException {
        // Both tokens are encoded so that no character in them can end their parameter or the
        // fragment early.
        String encodedAccessToken = URLEncoder.encode(accessToken, StandardCharsets.UTF_8);
        String encodedRefreshToken = URLEncoder.encode(refreshToken, StandardCharsets.UTF_8);
        // This gives the lifetime in whole seconds, rounded down by integer division. For example,
        // 900000 ms gives 900, and 1500 ms gives 1.
        long expiresIn = jwtTokenProvider.getExpirationMs() / 1000L;

        // Use URL fragment (#) for token delivery, not query params
        String fragment = "access_token=" + encodedAccessToken +
                "&refresh_token=" + encodedRefreshToken +
                "&expires_in=" + expiresIn;

        String redirectUrl = FRONTEND_CALLBACK_URL + "#" + fragment;
        // Only the route is logged here; the token values are never written to the log.
        log.debug("Redirecting to frontend OIDC callback with tokens in URL fragment (T05/R07)");
        response.sendRedirect(redirectUrl);
    }

    /**
     * Redirects to the frontend login page with an error message.
     */
    private void redirectWithError(HttpServletResponse response, String errorMessage) throws IOException {
        String encodedError = URLEncoder.encode(errorMessage, StandardCharsets.UTF_8);
        // The query format matches the failure handler's, so the login page handles both sources
        // alike.
        String redirectUrl = FRONTEND_LOGIN_URL + "?error=" + encodedError;
        log.debug("Redirecting to login with error: {}", errorMessage);
        response.sendRedirect(redirectUrl);
    }
}
