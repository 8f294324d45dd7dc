/*
 * Immutable view of one plan Hive SQL file, content included, built through the Lombok builder.
 */
package com.wellerix.migration.cma.master.core.workloads.sql;

import lombok.Builder;

@Builder
public record PlanHiveSqlFileView(Long planId, Integer planVersionNo, Long serverId, String clusterId, String path,
                                  String content) {
}
