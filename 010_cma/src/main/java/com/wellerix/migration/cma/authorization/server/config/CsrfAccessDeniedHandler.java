/*
 * Handles access-denied failures. A missing or invalid CSRF token redirects the browser to the
 * login URL with error=loginSyncError appended. Every other denial gets a 403 carrying the
 * exception message. Each denial is logged with its message and class before the response is
 * chosen.
 */
package com.wellerix.migration.cma.authorization.server.config;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.web.access.AccessDeniedHandler;
import org.springframework.security.web.csrf.InvalidCsrfTokenException;
import org.springframework.security.web.csrf.MissingCsrfTokenException;

public class CsrfAccessDeniedHandler implements AccessDeniedHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(CsrfAccessDeniedHandler.class);

    /**
     * Appended as is, so loginRedirectUrl "/login" becomes "/login?error=loginSyncError"; a login
     * URL that already has a query would end up with a second "?".
     */
    public static final String ERROR_LOGIN_SYNC = "?error=loginSyncError";

    private final String loginRedirectUrl;

    public CsrfAccessDeniedHandler(String loginRedirectUrl) {
        this.loginRedirectUrl = loginRedirectUrl;
    }

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response, AccessDeniedException ex)
            throws IOException, ServletException {
        LOGGER.warn("Access denied exception: {}, {}", ex.getMessage(), ex.getClass());
        
        // Only these two CSRF exception types lead to a redirect; any other AccessDeniedException
        // falls through to 403.
        if (ex instanceof InvalidCsrfTokenException || ex instanceof MissingCsrfTokenException) {
            LOGGER.warn("Detected CSRF failure \u2014 redirecting to re-auth");
            response.sendRedirect(loginRedirectUrl + ERROR_LOGIN_SYNC);
        } else {
            // anything else falls back to 403
            response.sendError(HttpServletResponse.SC_FORBIDDEN, ex.getMessage());
        }
    }
}
