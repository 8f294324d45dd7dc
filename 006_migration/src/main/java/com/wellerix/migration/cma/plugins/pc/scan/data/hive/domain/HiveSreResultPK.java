/*
 * Groups four values into one key object: a scan execution id, a database name, a table name and a
 * code. It is Serializable, and Lombok builds equals, hashCode and toString over all four fields,
 * so two instances with equal values match as keys.
 */
package com.wellerix.migration.cma.plugins.pc.scan.data.hive.domain;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
public class HiveSreResultPK implements Serializable {
    private Long clusterScanExecutionId;
    private String dbName;
    private String tblName;
    private String sreCode;

    public Long getClusterScanExecutionId() {
        return clusterScanExecutionId;
    }

    public String getDbName() {
        return dbName;
    }

    public String getTblName() {
        return tblName;
    }

    public String getSreCode() {
        return sreCode;
    }

    public void setClusterScanExecutionId(Long clusterScanExecutionId) {
        this.clusterScanExecutionId = clusterScanExecutionId;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public void setTblName(String tblName) {
        this.tblName = tblName;
    }

    public void setSreCode(String sreCode) {
        this.sreCode = sreCode;
    }
}
