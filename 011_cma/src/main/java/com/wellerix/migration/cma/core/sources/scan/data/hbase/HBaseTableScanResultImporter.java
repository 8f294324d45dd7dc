/*
 * Imports the HBase table scan report of a source command execution into the database. The
 * constructor reads the report name, report directory, cluster scan directory and source data path
 * from configuration once. importResult packs these together with the execution's source, source
 * type and id into a ClusterScanResultImportQuery and hands it to the inherited import logic.
 * Registered as a POST_ACTION server action, performServerAction runs the same import.
 */
package com.wellerix.migration.cma.core.sources.scan.data.hbase;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.commons.domain.sources.SourceCommandExecution;
import com.wellerix.migration.cma.commons.scan.ClusterScanResultImportQuery;
import com.wellerix.migration.cma.commons.scan.ClusterScanResultImporter;
import com.wellerix.migration.cma.commons.scan.ScanProperties;
import com.wellerix.migration.cma.commons.security.ProfileManager;
import com.wellerix.migration.cma.commons.server_actions.ServerActionType;
import com.wellerix.migration.cma.commons.server_actions.SourceServerAction;
import com.wellerix.migration.cma.core.sources.executions.SourceCommandExecutionService;
import com.wellerix.migration.cma.core.sources.scan.SourceClusterScanResultImporter;

import java.nio.file.Path;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.boot.sql.init.dependency.DependsOnDatabaseInitialization;
import org.springframework.stereotype.Component;

@Component
@DependsOnDatabaseInitialization
public class HBaseTableScanResultImporter extends ClusterScanResultImporter implements SourceClusterScanResultImporter, SourceServerAction {

    private final String reportName;
    private final String reportDir;
    private final String dataPath;
    private final String clusterScanDir;

    public HBaseTableScanResultImporter(ApplicationProperties applicationProperties,
                                        ScanProperties scanProperties,
                                        DataSource dataSource,
                                        ProfileManager profileManager,
                                        SourceCommandExecutionService sourceCommandExecutionService) {
        super(dataSource, profileManager, sourceCommandExecutionService);
        this.reportName = scanProperties.getHBaseScanner().getReportName();
        // Passing the report path through Path.of normalizes its form, for example by dropping a
        // trailing slash, while clusterScanDir is kept as the raw configured string.
        this.reportDir = Path.of(scanProperties.getHBaseScanner().getPath()).toString();
        this.clusterScanDir = scanProperties.getClusterScanner().getPath();
        this.dataPath = applicationProperties.getAnsible().getSourceData().getPath();
    }

    @Override
    public void importResult(SourceCommandExecution sourceCommandExecution) {
        // The extra path variables come from the inherited getAdditionalPathVariables for this
        // execution and travel in the query alongside the fixed directories.
        Map<String, String> additionalPathVariables = getAdditionalPathVariables(sourceCommandExecution);
        ClusterScanResultImportQuery query = ClusterScanResultImportQuery.builder()
                .sourceId(sourceCommandExecution.getSourceId())
                .sourceTypeId(sourceCommandExecution.getSourceTypeId())
                .executionId(sourceCommandExecution.getId())
                .dataPath(dataPath)
                .clusterScanDir(clusterScanDir)
                .reportDir(reportDir)
                .reportName(reportName)
                .additionalPathVariables(additionalPathVariables)
                .build();
        importResult(query);
    }

    @Override
    public ServerActionType getServerActionType() {
        return ServerActionType.POST_ACTION;
    }

    @Override
    public void performServerAction(SourceCommandExecution sourceCommandExecution) {
        // Delegates to the same import, so running this as a post action has the same effect as
        // calling importResult directly.
        importResult(sourceCommandExecution);
    }
}
