package com.wellerix.migration.cma.agent.core.grpc;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * The OAuth2 client the agent authenticates as at the master's identity provider (client
 * credentials grant). The master accepts only tokens whose subject is this client id.
 */
@Data
@ConfigurationProperties(prefix = "cma.agent")
public class AgentAuthProperties {

    /** Client id of the agent, {@code cma-agent} unless cma.agent.client-id says otherwise. */
    private String clientId = "cma-agent";

    /** Client secret of the agent; required while cma.grpc.auth.enabled is true. */
    private String clientSecret;
}
