/*
 * Entity linking an sre code to a table scanned in one cluster scan execution, keyed by all four
 * fields through HiveSreResultPK.
 */
package com.wellerix.migration.cma.plugins.pc.scan.data.hive.domain;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;

import lombok.Data;

@Entity
@Data
@IdClass(HiveSreResultPK.class)
public class HiveSreResult {
    @Id
    private Long clusterScanExecutionId;
    @Id
    private String dbName;
    @Id
    private String tblName;
    @Id
    private String sreCode;
}
