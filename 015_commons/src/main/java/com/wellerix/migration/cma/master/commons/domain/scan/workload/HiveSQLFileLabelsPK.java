/*
 * Composite key class for HiveSQLFileLabels: JPA needs it Serializable, and Lombok @Data gives
 * equals and hashCode over all five fields.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.workload;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@NoArgsConstructor
@AllArgsConstructor
@Data
public class HiveSQLFileLabelsPK implements Serializable {

    private Long                        labelId;
    private Integer                     labelVersionNo;
    private Long                        hiveSqlFileServerId;
    private String                      hiveSqlFileClusterId;
    private String                      hiveSqlFileHashedPath;
}
