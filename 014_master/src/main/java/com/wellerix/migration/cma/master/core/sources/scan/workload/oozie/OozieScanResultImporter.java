/*
 * Imports an Oozie workflow scan into the database for one cluster command execution. Both public
 * entry points, importResult and performServerAction, hand the execution to the same private
 * helper. The helper builds the report CSV paths from settings read once in the constructor and
 * resolves their path variables for this execution. It then passes them, with the execution's
 * cluster ids, to the inherited importResult(query). It also reports the OOZIE_WF scan role, marks
 * itself as a post-action server action and gives the report directory for an execution.
 */
package com.wellerix.migration.cma.master.core.sources.scan.workload.oozie;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.scan.ScanRoleType;
import com.wellerix.migration.cma.master.commons.scan.ClusterScanResultImportQuery;
import com.wellerix.migration.cma.master.commons.scan.ClusterScanResultImporter;
import com.wellerix.migration.cma.master.commons.scan.ScanProperties;
import com.wellerix.migration.cma.master.commons.security.ProfileManager;
import com.wellerix.migration.cma.master.commons.server_actions.ClusterCommandServerAction;
import com.wellerix.migration.cma.master.commons.server_actions.ServerActionType;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionService;
import com.wellerix.migration.cma.master.core.sources.scan.SourceClusterScanResultImporter;

import java.nio.file.Path;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.text.StringSubstitutor;
import org.springframework.boot.sql.init.dependency.DependsOnDatabaseInitialization;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Imports Oozie scan results into the database.
 */
@Component
@DependsOnDatabaseInitialization
public class OozieScanResultImporter extends ClusterScanResultImporter implements SourceClusterScanResultImporter, ClusterCommandServerAction {

    /**
     * Report name and directory come from the Oozie migration settings; the directory is the third
     * segment of every CSV path built below.
     */
    private final String reportName;
    private final String reportDir;

    /**
     * Base data directory and cluster scanner subdirectory; together with reportDir they form the
     * prefix shared by all four CSV paths and the main report file.
     */
    private final String dataPath;
    private final String clusterScanDir;

    /**
     * Kept as a field because the CSV file names are read from it on each import, not copied out
     * in the constructor.
     */
    private final ScanProperties.OozieMigrationProperties oozieMigrationProperties;

    public OozieScanResultImporter(ApplicationProperties applicationProperties, ScanProperties scanProperties, DataSource dataSource, ProfileManager profileManager, ClusterCommandExecutionService clusterCommandExecutionService) {
        super(dataSource, profileManager, clusterCommandExecutionService);
        oozieMigrationProperties = scanProperties.getOozieMigration();
        this.reportName = oozieMigrationProperties.getOozieReportName();
        this.reportDir = oozieMigrationProperties.getOozieReportDir();

        this.clusterScanDir = scanProperties.getClusterScanner().getPath();
        this.dataPath = applicationProperties.getAnsible().getSourceData().getPath();
    }

    /**
     * Runs the import inside a transaction started through the Spring proxy; the private helper
     * carries no annotation of its own.
     */
    @Override
    @Transactional
    public void importResult(ClusterCommandExecution clusterCommandExecution) {
        importResultInternal(clusterCommandExecution);

    }

    private void importResultInternal(ClusterCommandExecution clusterCommandExecution) {
        // The same variable map feeds both the substitutor here and the query, so the per-file
        // paths and the main report are resolved against the same values.
        Map<String, String> additionalPathVariables = getAdditionalPathVariables(clusterCommandExecution);
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(cmaHomeDir, additionalPathVariables);
        // Each path is joined as dataPath/clusterScanDir/reportDir/fileName and only then has its
        // variables replaced. For example, "data", "scan", "oozie" and "h.csv" join to
        // "data/scan/oozie/h.csv" on a Unix file system.
        String hiveScriptsCsvFileName = pathVariableSubstitutor.replace(Path.of(dataPath, clusterScanDir, reportDir, oozieMigrationProperties.getHiveScriptsCsvFileName()).toString());
        String dependentPathsCsvFileName = pathVariableSubstitutor.replace(Path.of(dataPath, clusterScanDir, reportDir, oozieMigrationProperties.getDependentPathsCsvFileName()).toString());

        String workflowInCoordinatorCsvFileName = pathVariableSubstitutor.replace(Path.of(dataPath, clusterScanDir, reportDir, oozieMigrationProperties.getWorkflowInCoordinatorCsvFileName()).toString());
        String coordinatorInBundleCsvFileName = pathVariableSubstitutor.replace(Path.of(dataPath, clusterScanDir, reportDir, oozieMigrationProperties.getCoordinatorInBundleCsvFileName()).toString());

        // The main result file goes in as reportFileName, and the four extra CSV paths go in as
        // customDbScriptVariables under fixed keys, so renaming a key changes what the consumer of
        // the query receives. Map.of rejects null values and duplicate keys with an exception.
        ClusterScanResultImportQuery query = ClusterScanResultImportQuery.builder()
                .managedClusterId(clusterCommandExecution.getManagedClusterId())
                .clusterTypeId(clusterCommandExecution.getClusterTypeId())
                .executionId(clusterCommandExecution.getId()).dataPath(dataPath)
                .clusterScanDir(clusterScanDir).reportDir(reportDir)
                .reportName(reportName).reportFileName(oozieMigrationProperties.getResultCsvFileName())
                .additionalPathVariables(additionalPathVariables)
                .customDbScriptVariables(Map.of("hive_scripts_csv_file", hiveScriptsCsvFileName,
                        "dependent_paths_csv_file", dependentPathsCsvFileName,
                        "workflow_csv_file", workflowInCoordinatorCsvFileName,
                        "coordinator_csv_file", coordinatorInBundleCsvFileName)).build();
        importResult(query);


    }

    /**
     * Uses the same three directory segments and execution variables as the import, so the path it
     * returns matches where the CSVs are read from.
     */
    @Override
    public String getReportDirPath(ClusterCommandExecution clusterCommandExecution) {
        return getCsvDir(dataPath, clusterScanDir, reportDir, getAdditionalPathVariables(clusterCommandExecution));
    }

    @Override
    public ScanRoleType getType() {
        return ScanRoleType.OOZIE_WF;
    }

    @Override
    public ServerActionType getServerActionType() {
        return ServerActionType.POST_ACTION;
    }

    /**
     * As a post-action this imports on every call, with no check of the cluster's services, unlike
     * the Spark importer.
     */
    @Transactional
    @Override
    public void performServerAction(ClusterCommandExecution clusterCommandExecution) {
        importResultInternal(clusterCommandExecution);
    }
}
