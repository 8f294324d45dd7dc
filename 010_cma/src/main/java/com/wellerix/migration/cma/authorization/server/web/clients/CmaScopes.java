package com.wellerix.migration.cma.authorization.server.web.clients;

/** OAuth2 scopes supported by CMA. */
public enum CmaScopes {

    /** Scope granted to the CMA Agent service account for gRPC token authentication. */
    AGENT("cma.agent");

    /**
     * Literal scope string stored on clients and matched when finding the agent client.
     */
    public final String scope;

    CmaScopes(String scope) {
        this.scope = scope;
    }
}
