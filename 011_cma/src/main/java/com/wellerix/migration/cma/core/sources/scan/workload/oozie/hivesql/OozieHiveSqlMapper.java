/*
 * Converts stored OozieHiveSqlPath rows into OozieHiveSqlView objects by copying five fields, with
 * sourceClusterId landing in clusterId. The list method streams each element through the
 * single-item method and keeps the order.
 */
package com.wellerix.migration.cma.core.sources.scan.workload.oozie.hivesql;

import com.wellerix.migration.cma.commons.domain.scan.workload.OozieHiveSqlPath;

import java.util.List;
import java.util.stream.Collectors;

public class OozieHiveSqlMapper {

    /**
     * A null list throws NullPointerException at stream(), and an empty list gives an empty
     * result.
     */
    public static List<OozieHiveSqlView> toOozieHiveSQLViews(List<OozieHiveSqlPath> oozieHiveSQLPaths) {
        return oozieHiveSQLPaths.stream()
                .map(OozieHiveSqlMapper::toOozieHiveSQLView)
                .collect(Collectors.toList());
    }

    public static OozieHiveSqlView toOozieHiveSQLView(OozieHiveSqlPath oozieHiveSQLPath) {
        return OozieHiveSqlView.builder()
                .sourceServerId(oozieHiveSQLPath.getSourceServerId())
                .clusterId(oozieHiveSQLPath.getSourceClusterId())
                .workflowPath(oozieHiveSQLPath.getWorkflowPath())
                .hiveSqlPath(oozieHiveSQLPath.getHiveSqlPath())
                .analyzed(oozieHiveSQLPath.getAnalyzed())
                .build();
    }

}
