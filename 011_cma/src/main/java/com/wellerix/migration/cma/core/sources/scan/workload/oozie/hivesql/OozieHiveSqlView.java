/*
 * Holds one Hive SQL path of an Oozie workflow, as filled by OozieHiveSqlMapper; Lombok generates
 * the accessors, equals, a builder and both constructors.
 */
package com.wellerix.migration.cma.core.sources.scan.workload.oozie.hivesql;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class OozieHiveSqlView {

    private Long sourceServerId;

    private String clusterId;

    private String workflowPath;

    private String hiveSqlPath;

    private Boolean analyzed;

}
