/*
 * Composite key for HiveStatement. Its fields must match the entity's four Id fields, and Data
 * supplies equals and hashCode.
 */
package com.wellerix.migration.cma.commons.domain.scan.workload;

import java.io.Serializable;

import lombok.Data;

@Data
public class HiveStatementPK implements Serializable {
    private Long sourceServerId;
    private String sourceClusterId;
    private String path;
    private String statement;
}
