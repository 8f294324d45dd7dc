/*
 * Converts OozieHiveSqlPath entities into OozieHiveSqlView objects by copying server, cluster,
 * workflow path, Hive SQL path and analyzed flag field for field; a stateless static utility.
 */
package com.wellerix.migration.cma.master.core.sources.scan.workload.oozie.hivesql;

import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieHiveSqlPath;

import java.util.List;
import java.util.stream.Collectors;

public class OozieHiveSqlMapper {

    /**
     * Private so the class is never instantiated; callers use the static methods.
     */
    private OozieHiveSqlMapper() {
        // Empty
    }

    public static List<OozieHiveSqlView> toOozieHiveSQLViews(List<OozieHiveSqlPath> oozieHiveSQLPaths) {
        // Keeps the input order and maps an empty list to an empty list; a null list throws
        // NullPointerException.
        return oozieHiveSQLPaths.stream()
                .map(OozieHiveSqlMapper::toOozieHiveSQLView)
                .collect(Collectors.toList());
    }

    public static OozieHiveSqlView toOozieHiveSQLView(OozieHiveSqlPath oozieHiveSQLPath) {
        // A null entity throws NullPointerException at the first getter.
        return OozieHiveSqlView.builder()
                .serverId(oozieHiveSQLPath.getServerId())
                .clusterId(oozieHiveSQLPath.getClusterId())
                .workflowPath(oozieHiveSQLPath.getWorkflowPath())
                .hiveSqlPath(oozieHiveSQLPath.getHiveSqlPath())
                .analyzed(oozieHiveSQLPath.getAnalyzed())
                .build();
    }


}
