/*
 * Pairs a Hive table with its planned new location; entries whose location is null are ignored
 * when target locations are resolved.
 */
package com.wellerix.migration.cma.master.core.metadata.hive;

import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTable;

import lombok.Builder;

@Builder
public record PlanHiveTable(HiveTable hiveTable, String newLocationUri) {
}
