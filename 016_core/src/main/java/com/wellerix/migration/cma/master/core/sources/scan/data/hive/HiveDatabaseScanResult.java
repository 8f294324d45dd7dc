/*
 * Bundles the Hive tables found by a scan with a deleteOthers flag, built through Lombok's
 * builder.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.hive;

import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTable;

import java.util.List;

import lombok.Builder;

@Builder
public record HiveDatabaseScanResult(List<HiveTable> scannedHiveTables, boolean deleteOthers) {

}
