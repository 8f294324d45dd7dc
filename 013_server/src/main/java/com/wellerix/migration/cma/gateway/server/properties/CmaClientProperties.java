package com.wellerix.migration.cma.gateway.server.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Bound from cma.client.id and cma.client.secret: the credentials of the gateway's OAuth2 client
 * registered at the authorization server.
 */
@Data
@ConfigurationProperties(prefix = "cma.client")
public class CmaClientProperties {

    private String id;

    private String secret;
}
