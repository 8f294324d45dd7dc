/*
 * Binds settings under the cma.agent.fs.ozone.volumenamespace prefix into an immutable record with
 * a builder: a partition size, two default quotas, and a default admin and owner.
 */
package com.wellerix.migration.cma.agent.core.scanner.ozone.volumenamespace;

import lombok.Builder;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "cma.agent.fs.ozone.volumenamespace")
@Builder
public record VolumeNamespaceFsProperties(
        Integer partitionSize,
        Long defaultNsQuota,
        Long defaultDsQuota,
        String defaultAdmin,
        String defaultOwner
) {
}
