package com.wellerix.migration.cma.agent.core.scanner.ozone;

import lombok.Builder;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Ozone scanner related configuration properties
 */
@Builder
@ConfigurationProperties(prefix = "cma.agent.scanner.ozone")
public record OzoneScannerProperties(
        // Partition size for Ozone scanner. No of items to be sent to Master in RPC call
        Integer partitionSize
) {
}
