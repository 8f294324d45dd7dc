package com.wellerix.migration.cma.agent.core.grpc;

import io.grpc.CallCredentials;

import net.devh.boot.grpc.client.security.CallCredentialsHelper;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Puts the agent's access token on every call to the master: the gRPC client starter applies a
 * single CallCredentials bean to all stubs it injects. The token is read from the provider on each
 * call, which fetches a new one only when the cached one is about to expire.
 */
@Configuration
@ConditionalOnProperty(name = "cma.grpc.auth.enabled", matchIfMissing = true, havingValue = "true")
public class AgentGrpcAuthConfiguration {

    @Bean
    CallCredentials agentBearerCallCredentials(AgentOAuth2TokenProvider tokenProvider) {
        return CallCredentialsHelper.bearerAuth(tokenProvider::getToken);
    }
}
