/*
 * This package-private record is built only from within this package; its two components become
 * the certificate and hmac fields of the JSON reply.
 */
package com.wellerix.migration.cma.master.server.grpc;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(description = "gRPC TLS certificate and its HMAC authentication tag")
record GrpcCertificateResponse(
        @Schema(description = "PEM-encoded X.509 public certificate of the master gRPC server")
        String certificate,

        @Schema(description = "Base64-encoded HMAC-SHA256(cert_DER, agent_client_secret). " +
                              "Agents verify this before importing the certificate.")
        String hmac
) {
}
