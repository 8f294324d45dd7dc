/*
 * Holds one Hive SQL script path referenced by a workflow, with its server and cluster and whether
 * it was analyzed.
 */
package com.wellerix.migration.cma.master.core.sources.scan.workload.oozie.hivesql;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class OozieHiveSqlView {

    private Long serverId;

    private String clusterId;

    private String workflowPath;

    private String hiveSqlPath;

    /**
     * Boxed, so it may be null.
     */
    private Boolean analyzed;

}
