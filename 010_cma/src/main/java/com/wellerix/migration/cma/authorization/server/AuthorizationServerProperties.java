package com.wellerix.migration.cma.authorization.server;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Settings of CMA Auth: where the gateway (the default client) is reached, and that client's
 * credentials.
 */
@ConfigurationProperties(prefix = "cma-auth")
@Data
public class AuthorizationServerProperties {

    private Gateway gateway = new Gateway();

    private CmaClient cmaClient = new CmaClient();

    @Data
    public static class Gateway {
        private String protocol = "https";
        private String host = "localhost";
        private Integer port = 8443;
    }

    @Data
    public static class CmaClient {
        private String id = "cma-client";
        private String secret;
    }
}
