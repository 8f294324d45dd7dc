/*
 * JPA entity whose identity is four fields taken together: execution id, database, table and
 * sreCode. HiveSreResultPK, named as its @IdClass, mirrors these fields one for one.
 */
package com.wellerix.migration.cma.commons.domain.scan.data;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@Entity
@IdClass(HiveSreResultPK.class)
@Getter
@Setter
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

    public HiveSreResult() {
    }
}
