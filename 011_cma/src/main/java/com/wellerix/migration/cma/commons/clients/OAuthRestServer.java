/*
 * Bearer-token connection details; getServerUrl reports the base API URL so callers can treat it
 * as any RestServer.
 */
package com.wellerix.migration.cma.commons.clients;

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
