/*
 * Binds cma.agent.scanner.hdfs.partitionSize; a null value makes the client use 100.
 */
package com.wellerix.migration.cma.agent.core.scanner.hdfs;

import lombok.Builder;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "cma.agent.scanner.hdfs")
@Builder
public record HdfsScannerProperties(Integer partitionSize) {
}
