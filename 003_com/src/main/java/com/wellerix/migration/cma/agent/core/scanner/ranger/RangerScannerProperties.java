/*
 * Binds the Ranger scanner settings under the cma.agent.scanner.ranger prefix and turns unset
 * timeouts into fixed defaults.
 */
package com.wellerix.migration.cma.agent.core.scanner.ranger;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "cma.agent.scanner.ranger")
public record RangerScannerProperties(
        Integer partitionSize,
        boolean skipSslVerification,
        Integer connectTimeoutMs,
        Integer readTimeoutMs
) {
    private static final int DEFAULT_CONNECT_TIMEOUT_MS = 30_000;
    private static final int DEFAULT_READ_TIMEOUT_MS = 60_000;

    /**
     * A null connect timeout falls back to 30000 ms and a null read timeout to 60000 ms. Any value
     * that is set, including 0, is returned as given.
     */
    public int resolvedConnectTimeoutMs() {
        return connectTimeoutMs != null ? connectTimeoutMs : DEFAULT_CONNECT_TIMEOUT_MS;
    }

    public int resolvedReadTimeoutMs() {
        return readTimeoutMs != null ? readTimeoutMs : DEFAULT_READ_TIMEOUT_MS;
    }
}
