/*
 * Builder-made holder of basic-auth credentials and endpoint details; Lombok's getter supplies
 * getServerUrl.
 */
package com.wellerix.migration.cma.master.commons.clients;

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
