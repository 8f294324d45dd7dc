/*
 * Id class for HiveSreResult; renaming or retyping any field breaks that entity's composite-key
 * mapping under JPA.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.data;

import java.io.Serializable;

import lombok.Data;

@Data
public class HiveSreResultPK implements Serializable {
    private Long clusterScanExecutionId;
    private String dbName;
    private String tblName;
    private String sreCode;
}
