/*
 * Composite key class for HiveSqlFileTable. Its field names and types must match that entity's Id
 * fields, and equals and hashCode cover all five.
 */
package com.wellerix.migration.cma.commons.domain.scan.workload;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@EqualsAndHashCode
public class HiveSqlFileTablePK implements Serializable {
    private Long sourceServerId;
    private String sourceClusterId;
    private String path;
    private String databaseName;
    private String tableName;
}
