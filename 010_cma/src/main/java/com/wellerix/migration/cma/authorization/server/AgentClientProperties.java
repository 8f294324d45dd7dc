package com.wellerix.migration.cma.authorization.server;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * The OAuth2 client the CMA Agent uses to get tokens (client credentials, scope cma.agent).
 */
@ConfigurationProperties(prefix = "cma.agent")
@Data
public class AgentClientProperties {

    /**
     * Client id of the agent; the master expects it as the token subject.
     */
    private String clientId = "cma-agent";

    /**
     * Client secret of the agent; required while gRPC auth is enabled.
     */
    private String clientSecret;
}
