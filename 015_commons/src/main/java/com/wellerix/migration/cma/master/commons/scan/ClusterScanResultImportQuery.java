/*
 * Immutable input for ClusterScanResultImporter.importResult. Lombok generates the builder,
 * getters, equals, hashCode and toString.
 */
package com.wellerix.migration.cma.master.commons.scan;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;

import java.util.Map;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class ClusterScanResultImportQuery {
    private final ManagedClusterPK managedClusterId;
    private final ClusterTypeId clusterTypeId;
    private final Long executionId;
    private final String dataPath;
    private final String clusterScanDir;
    private final String reportDir;
    private final String reportName;
    /**
     * Null selects every CSV file in the directory. Otherwise it is matched as a substring of the
     * full path.
     */
    private final String reportFileName;
    private final Map<String, String> additionalPathVariables;
    /**
     * May be null. Built-in keys set during import overwrite same-named entries.
     */
    private final Map<String, Object> customDbScriptVariables;
}
