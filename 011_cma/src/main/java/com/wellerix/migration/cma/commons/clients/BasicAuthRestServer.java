/*
 * Lombok-built basic-auth connection details; the generated getServerUrl getter fulfils
 * RestServer.
 */
package com.wellerix.migration.cma.commons.clients;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public class BasicAuthRestServer implements RestServer {
    String username;
    String password;
    String protocol;
    int port;
    String serverUrl;

}
