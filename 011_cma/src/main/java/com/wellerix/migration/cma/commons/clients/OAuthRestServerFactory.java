/*
 * Static shortcut that fills both builder fields of OAuthRestServer from the given base URL and
 * token.
 */
package com.wellerix.migration.cma.commons.clients;

public class OAuthRestServerFactory {

    public static OAuthRestServer create(String baseApiUrl, String token) {
        return OAuthRestServer.builder()
                .baseApiUrl(baseApiUrl)
                .token(token)
                .build();
    }
}
