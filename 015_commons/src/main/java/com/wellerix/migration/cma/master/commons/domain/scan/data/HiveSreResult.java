/*
 * JPA entity for one scan result row, identified by the scan execution, database, table and code
 * together rather than a single column.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.data;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;

import lombok.Data;

@Entity
@IdClass(HiveSreResultPK.class)
@Data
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
