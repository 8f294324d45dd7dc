package com.wellerix.migration.cma.agent.core.grpc;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.NestedConfigurationProperty;

@Data
@ConfigurationProperties(prefix = "cma.master")
public class AgentMasterProperties {

    /** Hostname or IP of the Master service. */
    private String host = "localhost";

    /**
     * OAuth2 token endpoint URI of the Master's IdentityProvider, without the
     * {@code /oauth2/token} path (which is appended automatically).
     */
    private String idpUri;

    /**
     * Master Gateway REST API base URI.
     *
     * <p>Property key: {@code cma.master.gateway-uri}
     */
    private String gatewayUri;

    /**
     * Built eagerly so the gRPC defaults, such as port 8891 and plaintext, apply even when no
     * cma.master.grpc.* key is set.
     */
    @NestedConfigurationProperty
    private GrpcProperties grpc = new GrpcProperties();

    @Data
    public static class GrpcProperties {

        /** Master gRPC port. Default 8891. Override via cma.master.grpc.port. */
        private int port = 8891;

        /** TLS negotiation type, {@code plaintext} by default. */
        private String negotiationType = "plaintext";

        /** Truststore path for TLS. */
        private String trustStore;

        /** Truststore type. */
        private String trustStoreType;

        /** Truststore password. */
        private String trustStorePassword;
    }
}
