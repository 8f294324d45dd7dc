/*
 * Composite key of the five values planId, planVersionNo, serverId, clusterId and hashedPath,
 * which together identify one scanned Hive SQL file within a plan version.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.workload;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class PlanHiveSqlFilePK implements Serializable {
    private Long planId;
    private Integer planVersionNo;
    private Long serverId;
    private String clusterId;
    private String hashedPath;

}
