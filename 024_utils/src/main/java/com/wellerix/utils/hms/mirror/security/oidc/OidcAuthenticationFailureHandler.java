package com.wellerix.utils.hms.mirror.security.oidc;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import lombok.extern.slf4j.Slf4j;

import org.springframework.security.core.AuthenticationException;
import org.springframework.security.oauth2.core.OAuth2AuthenticationException;
import org.springframework.security.web.authentication.AuthenticationFailureHandler;
import org.springframework.stereotype.Component;

/**
 * Handles OAuth2 authentication failures.
 * Redirects to frontend login page with error message.
 */
@Slf4j
@Component
public class OidcAuthenticationFailureHandler implements AuthenticationFailureHandler {

    /**
     * Same login page the success handler uses for errors, so the frontend reads one "error" query
     * parameter for every failure.
     */
    private static final String FRONTEND_LOGIN_URL = "/login";

    @Override
    public void onAuthenticationFailure(HttpServletRequest request,
                                        HttpServletResponse response,
                                        AuthenticationException exception) throws IOException, ServletException {

        // The message is built once so the log line and the redirect show the same text.
        String errorMessage = determineErrorMessage(exception);
        log.warn("OpenID Connect (OIDC) authentication failed: {}", errorMessage);

        // Redirect to frontend with error
        String encodedError = URLEncoder.encode(errorMessage, StandardCharsets.UTF_8);
        // Encoding keeps the message a single query value. For example, "Invalid authentication
        // request" becomes "Invalid+authentication+request".
        String redirectUrl = FRONTEND_LOGIN_URL + "?error=" + encodedError;

        // Send redirect
        response.sendRedirect(redirectUrl);
    }

    /**
     * Extracts a user-friendly error message from the authentication exception.
     */
    private String determineErrorMessage(AuthenticationException exception) {
        // Check for OAuth2-specific errors
        if (exception instanceof OAuth2AuthenticationException oauth2Ex) {
            String errorCode = oauth2Ex.getError().getErrorCode();
            // Standard OAuth2 error codes map to fixed wording. Any other code falls to the
            // default, which adds the provider's own description, or the code when it has none.
            return switch (errorCode) {
                case "access_denied" -> "Access was denied by the identity provider";
                case "invalid_token" -> "Invalid authentication token received";
                case "invalid_request" -> "Invalid authentication request";
                case "server_error" -> "Identity provider encountered an error";
                case "temporarily_unavailable" -> "Identity provider is temporarily unavailable";
                default -> "Authentication failed: " + (oauth2Ex.getError().getDescription() != null
                        ? oauth2Ex.getError().getDescription() : errorCode);
            };
        }

        // Default error message
        return "Authentication failed. Please try again.";
    }
}
