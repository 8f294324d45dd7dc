/*
 * Composite key for HiveSqlFileTable. Its field names and types must match that entity's @Id
 * fields, and equality compares all five.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.workload;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@EqualsAndHashCode
@NoArgsConstructor
public class HiveSqlFileTablePK implements Serializable {
    private Long serverId;

    private String clusterId;

    private String hashedPath;

    private String databaseName;

    private String tableName;
}
