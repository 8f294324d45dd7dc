/*
 * Defines the immutable JSON shape of the discovery response, with a nested host and port pair for
 * the gRPC endpoint. Each HMAC field accompanies the certificate it signs, and both are null
 * together when that certificate is absent.
 */
package com.wellerix.migration.cma.gateway.server.web.agent;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * AgentConfigController fills these components by position, and four of them are Strings.
 * Reordering them would compile but silently swap certificates and HMACs.
 */
@Schema(description = "Agent bootstrap configuration returned by the gateway discovery endpoint")
record AgentConfigResponse(
        @Schema(description = "Base URL of the CMA authorization server", example = "https://cma-master.example.com:9443")
        String authServerUri,

        @Schema(description = "gRPC endpoint of the CMA master server")
        GrpcEndpoint grpc,

        @Schema(description = "PEM-encoded public certificate of the master's gRPC server. "
                + "Present when master has a gRPC certificate configured. Null when unavailable.")
        String grpcCertificate,

        @Schema(description = "Base64-encoded HMAC-SHA256(cert_DER, agent_client_secret). "
                + "Agents must verify this before importing grpcCertificate. "
                + "Null when grpcCertificate is null.")
        String grpcCertificateHmac,

        @Schema(description = "PEM-encoded TLS certificate chain of this gateway server. "
                + "Agents import this into their truststore so HTTPS calls to the gateway succeed. "
                + "Null when unavailable.")
        String gatewayCertificate,

        @Schema(description = "Base64-encoded HMAC-SHA256(leaf_cert_DER, agent_client_secret). "
                + "Agents must verify this before importing gatewayCertificate. "
                + "Null when gatewayCertificate is null.")
        String gatewayCertificateHmac
) {

    /**
     * The port is a primitive int, so it is never null in the JSON even though the host may be.
     */
    record GrpcEndpoint(
            @Schema(description = "Hostname of the CMA master gRPC server", example = "cma-master.example.com")
            String host,

            @Schema(description = "Port of the CMA master gRPC server", example = "8891")
            int port
    ) {
    }
}
