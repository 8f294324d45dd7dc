package com.wellerix.migration.cma.gateway.server.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Bound from cma.server.uri, host and grpc-port: where the CMA master serves its REST API and its
 * gRPC endpoint for agents.
 */
@Data
@ConfigurationProperties(prefix = "cma.server")
public class CmaServerProperties {

    private String uri;

    private String host;

    private int grpcPort;
}
