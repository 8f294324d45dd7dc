package com.wellerix.migration.cma.plugins.pc.scan.workload.hive;

import java.io.Serializable;

import lombok.Data;

/**
 * Composite primary key for the {@link HiveStatement} class.
 */
@Data
public class HiveStatementPK implements Serializable {
    private Long sourceServerId;
    private String sourceClusterId;
    private String path;
    private String statement;
}
