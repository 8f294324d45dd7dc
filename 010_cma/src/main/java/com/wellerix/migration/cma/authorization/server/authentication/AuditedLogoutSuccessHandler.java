/*
 * Records an audit entry for every logout, carrying the request's Referer header. When an
 * authenticated principal is present, it then hands off to Spring's URL-based logout handling,
 * which redirects to the configured target. Without an authentication or principal it only logs a
 * warning and returns, writing nothing to the response.
 */
package com.wellerix.migration.cma.authorization.server.authentication;

import com.wellerix.migration.cma.authorization.server.web.audit.AuditService;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.logout.LogoutSuccessHandler;
import org.springframework.security.web.authentication.logout.SimpleUrlLogoutSuccessHandler;

/**
 * Simple logout success handler to customize the default logout behavior
 */
public class AuditedLogoutSuccessHandler extends SimpleUrlLogoutSuccessHandler implements LogoutSuccessHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(AuditedLogoutSuccessHandler.class);

    /**
     * Audit sink, supplied through the constructor and used on each logout.
     */
    private final AuditService auditService;

    public AuditedLogoutSuccessHandler(AuditService auditService) {
        this.auditService = auditService;
    }

    @Override
    public void onLogoutSuccess(HttpServletRequest request, HttpServletResponse response, Authentication authentication) throws IOException, ServletException {
        // The header may be absent, in which case the audit text reads "Logout from: null".
        String refererUrl = request.getHeader("Referer");

        // Tracked before the null check, so logouts without a principal are audited too.
        auditService.track("Logout from: " + refererUrl);

        if (authentication == null || authentication.getPrincipal() == null) {
            LOGGER.warn("Logout attempt with no authentication or principal: {}", authentication);
            return;
        }

        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace("{} successfully logged out from {}!", authentication.getPrincipal(), refererUrl);
        }
        // The parent class resolves the target URL and sends the redirect.
        super.onLogoutSuccess(request, response, authentication);
    }
}
