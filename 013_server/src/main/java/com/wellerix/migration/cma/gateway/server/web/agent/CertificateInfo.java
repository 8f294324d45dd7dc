package com.wellerix.migration.cma.gateway.server.web.agent;

/**
 * Internal receive model for the master's {@code GET /api/grpc/certificate} response.
 * Not exposed in any OpenAPI documentation.
 */
record CertificateInfo(String certificate, String hmac) {
}
