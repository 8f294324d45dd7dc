/*
 * Serves the master's gRPC TLS certificate to callers without requiring any role, as JSON that
 * carries the PEM text and its HMAC tag. The resource holds no state of its own. It asks the
 * injected certificate service whether a certificate is configured, and if one is, it fetches both
 * values from that service and wraps them in a response record.
 */
package com.wellerix.migration.cma.master.server.grpc;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.core.grpc.GrpcCertificateService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.security.PermitAll;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import lombok.extern.slf4j.Slf4j;

@Tag(name = "gRPC")
@Path("/grpc/certificate")
@RestResource
@PermitAll
@Slf4j
public class GrpcCertificateResource {

    private final GrpcCertificateService grpcCertificateService;

    public GrpcCertificateResource(GrpcCertificateService grpcCertificateService) {
        this.grpcCertificateService = grpcCertificateService;
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Operation(
            summary     = "gRPC TLS certificate",
            description = "Returns the master's gRPC TLS public certificate (PEM) and an HMAC-SHA256 authentication tag " +
                          "keyed to the agent client secret. Agents verify the HMAC before importing the certificate " +
                          "into their truststore. Unauthenticated.")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Certificate and HMAC"),
            @ApiResponse(responseCode = "204", description = "No gRPC certificate configured")
    })
    public Response getCertificate() {
        // With no configured certificate the reply is 204 with no body, and the PEM and HMAC
        // getters are not called at all.
        if (!grpcCertificateService.isConfigured()) {
            return Response.noContent().build();
        }
        // The PEM and the HMAC come from two separate service calls, made in this order, and are
        // paired only here in the record.
        return Response.ok(new GrpcCertificateResponse(
                grpcCertificateService.getCertificatePem(),
                grpcCertificateService.getCertificateHmac()
        )).build();
    }

}
