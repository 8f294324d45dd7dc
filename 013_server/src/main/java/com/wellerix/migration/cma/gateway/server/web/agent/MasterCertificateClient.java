package com.wellerix.migration.cma.gateway.server.web.agent;

import com.wellerix.migration.cma.gateway.server.properties.CmaServerProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Mono;

/**
 * Fetches the master's gRPC server certificate and its HMAC signature from
 * {@code GET /api/grpc/certificate} on the master.
 *
 * <p>On success the response contains both the PEM certificate and a Base64-encoded
 * {@code HMAC-SHA256(cert_DER, agent_client_secret)} — the gateway forwards both
 * fields to agents which verify the HMAC before importing the certificate.
 *
 * <p>Returns an empty {@link Mono} in three cases:
 * <ul>
 *   <li>master returns HTTP 204 (no gRPC certificate configured on the master)</li>
 *   <li>master is unreachable or returns a non-2xx response</li>
 *   <li>any other error occurs while reading the remote configuration</li>
 * </ul>
 * An empty result is handled by {@link AgentConfigController} — the
 * {@code grpcCertificate} and {@code grpcCertificateHmac} fields are then set to null
 * in the agent configuration response.
 */
@Component
class MasterCertificateClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(MasterCertificateClient.class);

    private final WebClient webClient;

    MasterCertificateClient(WebClient.Builder webClientBuilder, CmaServerProperties serverProperties) {
        // Relative paths such as "/api/grpc/certificate" resolve against this base URI.
        this.webClient = webClientBuilder
                .baseUrl(serverProperties.getUri())
                .build();
    }

    /**
     * Fetches the master's gRPC server certificate and HMAC from {@code GET /api/grpc/certificate}.
     *
     * @return a {@link Mono} emitting a {@link CertificateInfo} when the master serves a
     *         certificate, or an empty {@link Mono} when none is configured or the request fails
     */
    Mono<CertificateInfo> fetchCertificateInfo() {
        // retrieve() turns non-2xx into an error. doOnError must sit before onErrorResume to see
        // it, and after the resume callers never get an error signal. A 204 has no body and yields
        // empty. fromRunnable only logs and completes, so the result stays empty.
        return webClient.get()
                .uri("/api/grpc/certificate")
                .retrieve()
                .bodyToMono(CertificateInfo.class)
                .doOnError(e -> LOGGER.debug("Could not fetch gRPC certificate from master: {}", e.getMessage()))
                .onErrorResume(e -> Mono.empty())
                .doOnNext(__ -> LOGGER.debug("Fetched gRPC certificate from master"))
                .switchIfEmpty(Mono.fromRunnable(() ->
                        LOGGER.debug("No gRPC certificate from master (204 or unavailable)")));
    }
}
