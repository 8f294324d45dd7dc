/*
 * Imports the results of an HBase table scan once a cluster command execution has finished,
 * running as a post-execution server action. The constructor captures four configured locations:
 * report name, HBase scanner directory, cluster scanner directory and source data path. For each
 * execution, importResult combines those locations with the execution's identifiers and
 * per-execution path variables into a query and hands it to the inherited import logic.
 * getReportDirPath resolves a directory from the same locations, and performServerAction is simply
 * another entry point to the import.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.hbase;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.scan.ScanRoleType;
import com.wellerix.migration.cma.master.commons.scan.ClusterScanResultImportQuery;
import com.wellerix.migration.cma.master.commons.scan.ClusterScanResultImporter;
import com.wellerix.migration.cma.master.commons.scan.ScanProperties;
import com.wellerix.migration.cma.master.commons.security.ProfileManager;
import com.wellerix.migration.cma.master.commons.server_actions.ClusterCommandServerAction;
import com.wellerix.migration.cma.master.commons.server_actions.ServerActionType;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionService;
import com.wellerix.migration.cma.master.core.sources.scan.SourceClusterScanResultImporter;

import java.nio.file.Path;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.boot.sql.init.dependency.DependsOnDatabaseInitialization;
import org.springframework.stereotype.Component;

@Component
@DependsOnDatabaseInitialization
public class HBaseTableScanResultImporter extends ClusterScanResultImporter implements SourceClusterScanResultImporter, ClusterCommandServerAction {

    /**
     * Fields are fixed at construction from configuration and shared by every execution this bean
     * handles.
     */
    private final String reportName;

    private final String reportDir;

    private final String dataPath;

    private final String clusterScanDir;

    public HBaseTableScanResultImporter(ApplicationProperties applicationProperties,
                                        ScanProperties scanProperties,
                                        DataSource dataSource,
                                        ProfileManager profileManager,
                                        ClusterCommandExecutionService clusterCommandExecutionService) {
        super(dataSource, profileManager, clusterCommandExecutionService);
        this.reportName = scanProperties.getHBaseScanner().getReportName();
        // Parsed through Path and turned back into a string, so the directory uses the file
        // system's path form. An invalid path makes construction fail.
        this.reportDir  = Path.of(scanProperties.getHBaseScanner().getPath()).toString();
        this.clusterScanDir = scanProperties.getClusterScanner().getPath();
        this.dataPath = applicationProperties.getAnsible().getSourceData().getPath();
    }

    @Override
    public void importResult(ClusterCommandExecution clusterCommandExecution) {
        // Per-execution path variables come from the base class and are resolved once here so the
        // query and any directory lookups agree.
        Map<String, String> additionalPathVariables = getAdditionalPathVariables(clusterCommandExecution);
        ClusterScanResultImportQuery query = ClusterScanResultImportQuery.builder()
                .managedClusterId(clusterCommandExecution.getManagedClusterId())
                .clusterTypeId(clusterCommandExecution.getClusterTypeId())
                .executionId(clusterCommandExecution.getId())
                .dataPath(dataPath)
                .clusterScanDir(clusterScanDir)
                .reportDir(reportDir)
                .reportName(reportName)
                .additionalPathVariables(additionalPathVariables)
                .build();

        // Delegates the actual reading and storing to the inherited query-based importResult.
        importResult(query);
    }

    @Override
    public String getReportDirPath(ClusterCommandExecution clusterCommandExecution) {
        // Resolves the directory from the same four locations and path variables that importResult
        // puts into its query.
        return getCsvDir(dataPath, clusterScanDir, reportDir, getAdditionalPathVariables(clusterCommandExecution));
    }

    @Override
    public ScanRoleType getType() {
        // Identifies this importer as the handler for HBase table scan results.
        return ScanRoleType.HBASE_TABLE;
    }

    public ServerActionType getServerActionType() {
        // Marks this action to run after the cluster command execution rather than before it.
        return ServerActionType.POST_ACTION;
    }

    @Override
    public void performServerAction(ClusterCommandExecution clusterCommandExecution) {
        // Running the server action and importing results are the same operation.
        importResult(clusterCommandExecution);
    }
}
