/*
 * Imports the HBase table scan report that a finished cluster command produced. It runs as a
 * post-action on that command: performServerAction calls importResult. importResult builds an
 * import query from the execution's ids, the fixed directories taken from configuration at
 * construction, and per-execution path variables, then hands it to the inherited import.
 * getReportDirPath resolves the report directory through the same inputs.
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

/**
 * The Spring Boot annotation delays creating this bean until database initialization has finished,
 * because it receives the DataSource.
 */
@Component
@DependsOnDatabaseInitialization
public class HBaseTableScanResultImporter extends ClusterScanResultImporter implements SourceClusterScanResultImporter, ClusterCommandServerAction {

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
        this.reportName =scanProperties.getHBaseScanner().getReportName();
        // Passing the path through Path.of normalizes it, for example dropping a trailing
        // separator so "scans/hbase/" becomes "scans/hbase".
        this.reportDir = Path.of(scanProperties.getHBaseScanner().getPath()).toString();
        this.clusterScanDir = scanProperties.getClusterScanner().getPath();
        this.dataPath = applicationProperties.getAnsible().getSourceData().getPath();
    }


    @Override
    public void importResult(ClusterCommandExecution clusterCommandExecution) {
        // The same per-execution variables are used by getReportDirPath, so the import reads from
        // the directory that method reports.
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
        // The inherited overload taking the query does the actual import.
        importResult(query);
    }

    @Override
    public String getReportDirPath(ClusterCommandExecution clusterCommandExecution) {
        return getCsvDir(dataPath, clusterScanDir, reportDir, getAdditionalPathVariables(clusterCommandExecution));
    }

    @Override
    public ScanRoleType getType() {
        // Tags this importer with the HBase table scan role.
        return ScanRoleType.HBASE_TABLE;
    }

    @Override
    public ServerActionType getServerActionType() {
        // Marks this as an action performed after the cluster command has run, when the scan
        // report exists.
        return ServerActionType.POST_ACTION;
    }

    @Override
    public void performServerAction(ClusterCommandExecution clusterCommandExecution) {
        importResult(clusterCommandExecution);
    }
}
