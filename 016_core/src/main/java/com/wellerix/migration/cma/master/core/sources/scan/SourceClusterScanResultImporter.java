package com.wellerix.migration.cma.master.core.sources.scan;

import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.scan.ScanRoleType;

import jakarta.validation.constraints.NotNull;

/**
 * Common interface for all the source cluster scan result importers.
 */
public interface SourceClusterScanResultImporter {

    /**
     * Imports the result produced by a source cluster scan command run
     *
     * @param clusterCommandExecution for which results should be imported
     */
    void importResult(@NotNull ClusterCommandExecution clusterCommandExecution);

    /**
     * Report directory path for a given cluster command execution
     *
     * @param clusterCommandExecution for which result has to located
     *
     * @return report directory path
     */
    String getReportDirPath(@NotNull ClusterCommandExecution clusterCommandExecution);

    /**
     * Gets the ScanRoleType this Importer handles
     * @return the ScanRoleType associated with this importer
     */
    ScanRoleType getType();

}
