package com.wellerix.migration.cma.gateway.server.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Bound from cma.auth-server.uri: the base URI at which the gateway reaches the CMA authorization
 * server directly (OIDC discovery, token and user-info calls, and the /authz route).
 */
@Data
@ConfigurationProperties(prefix = "cma.auth-server")
public class CmaAuthServerProperties {

    private String uri;
}
