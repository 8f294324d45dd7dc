/*
 * Binds partitionSize under cma.agent.scanner.hive, and HiveTableMasterClient uses it as its
 * request batch size, with 100 when unset.
 */
package com.wellerix.migration.cma.agent.core.scanner.hive;

import lombok.Builder;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Builder
@ConfigurationProperties(prefix = "cma.agent.scanner.hive")
public record HiveScannerProperties(Integer partitionSize) {
}
