/*
 * Composite key class for HiveSQLFile, mirroring its three @Id fields; Lombok @Data supplies
 * equals and hashCode.
 */
package com.wellerix.migration.cma.commons.domain.scan.workload;

import java.io.Serializable;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class HiveSQLFilePK implements Serializable {
    private Long sourceServerId;
    private String sourceClusterId;
    private String path;
}
