package com.wellerix.migration.cma.gateway.server.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Bound from cma.gateway-server.uri: the external base URI of this gateway as browsers and agents
 * reach it.
 */
@Data
@ConfigurationProperties(prefix = "cma.gateway-server")
public class CmaGatewayServerProperties {

    private String uri;
}
