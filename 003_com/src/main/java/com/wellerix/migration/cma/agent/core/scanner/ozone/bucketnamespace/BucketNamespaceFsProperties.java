/*
 * Binds the cma.agent.fs.ozone.bucketnamespace settings; null defaults fall back to DISK, RATIS
 * and THREE when a bucket is created.
 */
package com.wellerix.migration.cma.agent.core.scanner.ozone.bucketnamespace;

import lombok.Builder;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Builder
@ConfigurationProperties(prefix = "cma.agent.fs.ozone.bucketnamespace")
public record BucketNamespaceFsProperties (
        Integer partitionSize,
        String defaultReplicationType,
        String defaultReplicationFactor,
        String defaultStorageType
){
}
