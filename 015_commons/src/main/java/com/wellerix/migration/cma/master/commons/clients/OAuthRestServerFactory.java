/*
 * Static factory that builds an OAuthRestServer from a base API URL and a token; neither value is
 * checked.
 */
package com.wellerix.migration.cma.master.commons.clients;

public class OAuthRestServerFactory {

    private OAuthRestServerFactory() {
        // Private constructor in utility class
    }

    public static OAuthRestServer create(String baseApiUrl, String token) {
        return OAuthRestServer.builder()
                .baseApiUrl(baseApiUrl)
                .token(token)
                .build();
    }

}
