package com.wellerix.migration.cma.commons.clients;

import jakarta.ws.rs.client.ClientRequestContext;
import jakarta.ws.rs.client.ClientRequestFilter;
import jakarta.ws.rs.core.Feature;
import jakarta.ws.rs.core.FeatureContext;
import jakarta.ws.rs.core.HttpHeaders;

/**
 * Sends an OAuth2 access token with every request of a client, as an "Authorization: Bearer" header.
 */
public class BearerTokenFeature implements Feature, ClientRequestFilter {

    private final String token;

    public BearerTokenFeature(String token) {
        this.token = token;
    }

    @Override
    public boolean configure(FeatureContext context) {
        context.register(this);
        return true;
    }

    @Override
    public void filter(ClientRequestContext requestContext) {
        requestContext.getHeaders().putSingle(HttpHeaders.AUTHORIZATION, "Bearer " + token);
    }
}
