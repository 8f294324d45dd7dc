package com.wellerix.migration.cma.master.commons.clusters.endpoints.auth;

import com.wellerix.migration.cma.master.commons.clients.RestServer;

/**
 * Gives the authenticated REST server through which a public-cloud cluster's manager API is
 * reached.
 */
public interface PCClientAuthService {

    /**
     * A RestServer for the given cluster manager API URL, carrying the authentication the
     * public-cloud gateway in front of it accepts.
     */
    RestServer getRestServer(String cmApiUrl);
}
