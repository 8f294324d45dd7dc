package com.wellerix.migration.cma.authorization.server.config;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.security.web.session.InvalidSessionStrategy;

/**
 * Session invalidation strategy to make sure the redirect chain is configurable and is returning 401 for any API calls.
 */
public class CmaAuthApiAwareInvalidSessionStrategy implements InvalidSessionStrategy {

    public static final String SESSION_EXPIRED_MESSAGE = "Session expired";

    private final String loginUrl;

    private final String loginIndexUrl;

    /**
     * Both values are URI prefixes. For example, "/login" also matches "/login/error" and
     * "/loginx".
     */
    public CmaAuthApiAwareInvalidSessionStrategy(String loginUrl, String loginIndexUrl) {
        this.loginUrl = loginUrl;
        this.loginIndexUrl = loginIndexUrl;
    }

    @Override
    public void onInvalidSessionDetected(HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        // Creates a fresh session in place of the invalid one, so the next request no longer
        // triggers this strategy.
        request.getSession();

        // Do not restart on login page:
        if (request.getRequestURI().startsWith(loginUrl) ||
                request.getRequestURI().startsWith(loginIndexUrl)) {
            // Login pages get no error response: the request is redirected to the same URL so it
            // is served again with the session created above.
            String target = request.getRequestURI();
            if (request.getQueryString() != null) {
                target = target + "?" + request.getQueryString();
            }
            response.sendRedirect(response.encodeRedirectURL(target));
            return;
        }

        // Return 401 - UNAUTHORIZED if the current session is not valid:
        response.sendError(HttpServletResponse.SC_UNAUTHORIZED, SESSION_EXPIRED_MESSAGE);
    }
}
