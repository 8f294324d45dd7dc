/*
 * Composite key for HiveSreResult: its field names and types must match that entity's four @Id
 * fields, and @Data supplies the equals and hashCode JPA needs.
 */
package com.wellerix.migration.cma.commons.domain.scan.data;

import java.io.Serializable;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@Data
public class HiveSreResultPK implements Serializable {
    private Long clusterScanExecutionId;
    private String dbName;
    private String tblName;
    private String sreCode;

    public HiveSreResultPK() {}
}
