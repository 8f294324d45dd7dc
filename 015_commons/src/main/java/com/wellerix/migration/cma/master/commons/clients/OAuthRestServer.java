/*
 * Token-based server whose getServerUrl reports baseApiUrl, since it has no separate serverUrl
 * field.
 */
package com.wellerix.migration.cma.master.commons.clients;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public class OAuthRestServer implements RestServer {
    String token;
    String baseApiUrl;

    @Override
    public String getServerUrl() {
        return baseApiUrl;
    }
}
