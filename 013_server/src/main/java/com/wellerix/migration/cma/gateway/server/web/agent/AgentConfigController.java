/*
 * Serves the agent discovery document by combining values fixed at startup with certificate data
 * gathered on each request. The constructor checks the gateway URI and derives the authorization
 * server URI from it. It also builds the gRPC endpoint from the server properties. Each GET reads
 * the gateway certificate and HMAC that GatewayCertificateService loaded at startup, then asks
 * MasterCertificateClient for the master's gRPC certificate. When that lookup yields nothing, the
 * same response is still returned, with the two gRPC certificate fields left null.
 */
package com.wellerix.migration.cma.gateway.server.web.agent;

import com.wellerix.migration.cma.gateway.server.properties.CmaGatewayServerProperties;
import com.wellerix.migration.cma.gateway.server.properties.CmaServerProperties;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Mono;

/**
 * Returns agent bootstrap configuration for discovery purposes.
 *
 * <p>This endpoint is unauthenticated. Agents call it to discover the auth server URI,
 * the gRPC endpoint to connect to, and the optional gRPC and gateway certificates.
 */
@RestController
@RequestMapping("/api/agent")
@Tag(name = "Agent", description = "Agent bootstrap and discovery")
class AgentConfigController {

    private final String authServerUri;
    private final AgentConfigResponse.GrpcEndpoint grpcEndpoint;
    private final MasterCertificateClient masterCertificateClient;
    private final GatewayCertificateService gatewayCertificateService;

    AgentConfigController(CmaServerProperties serverProperties,
                          CmaGatewayServerProperties gatewayServerProperties,
                          MasterCertificateClient masterCertificateClient,
                          GatewayCertificateService gatewayCertificateService) {
        // A missing or blank gateway URI stops the bean from being created, so the application
        // fails at startup rather than serving a broken URI.
        if (!StringUtils.hasText(gatewayServerProperties.getUri())) {
            throw new IllegalStateException("cma.gateway-server.uri must not be blank");
        }
        this.authServerUri = gatewayServerProperties.getUri().endsWith("/")
                ? gatewayServerProperties.getUri().substring(0, gatewayServerProperties.getUri().length() - 1) + "/authz"
                : gatewayServerProperties.getUri() + "/authz";
        // Host and port come from the server properties, not the gateway URI, and are fixed once
        // for every response.
        this.grpcEndpoint = new AgentConfigResponse.GrpcEndpoint(
                serverProperties.getHost(),
                serverProperties.getGrpcPort());
        this.masterCertificateClient = masterCertificateClient;
        this.gatewayCertificateService = gatewayCertificateService;
    }

    @GetMapping("/config")
    @Operation(summary = "Agent discovery configuration",
            description = "Returns the authorization server URI, gRPC endpoint, and optional gRPC and gateway certificates "
                    + "that agents need to connect to the CMA cluster. This endpoint is unauthenticated.")
    @ApiResponse(responseCode = "200", description = "Agent configuration")
    Mono<AgentConfigResponse> getAgentConfig() {
        // Both values are null when the gateway keystore was not configured or failed to load at
        // startup, and they are passed through unchanged.
        String gatewayCert = gatewayCertificateService.getCertificatePem();
        String gatewayHmac = gatewayCertificateService.getCertificateHmac();
        // fetchCertificateInfo turns errors into an empty Mono, so switchIfEmpty covers both an
        // HTTP 204 and a failed call, and a response is always emitted.
        return masterCertificateClient.fetchCertificateInfo()
                .map(certInfo -> new AgentConfigResponse(authServerUri, grpcEndpoint,
                        certInfo.certificate(), certInfo.hmac(),
                        gatewayCert, gatewayHmac))
                .switchIfEmpty(Mono.fromSupplier(() -> new AgentConfigResponse(
                        authServerUri, grpcEndpoint, null, null,
                        gatewayCert, gatewayHmac)));
    }
}
