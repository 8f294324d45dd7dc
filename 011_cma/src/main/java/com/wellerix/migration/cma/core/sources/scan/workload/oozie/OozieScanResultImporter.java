/*
 * Imports the CSV results of an Oozie cluster scan into the database for one source command
 * execution. The execution's source id and execution id become path variables. These variables
 * resolve four auxiliary CSV paths under the data, scanner and report directories. The paths then
 * reach the inherited query-based import as custom database script variables, together with the
 * main report file name. As a server action of the POST_ACTION type, performServerAction goes
 * straight to importResult. Every call reads the same configuration, which the constructor
 * captures once.
 */
package com.wellerix.migration.cma.core.sources.scan.workload.oozie;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.commons.domain.sources.SourceCommandExecution;
import com.wellerix.migration.cma.commons.scan.ClusterScanResultImportQuery;
import com.wellerix.migration.cma.commons.scan.ClusterScanResultImporter;
import com.wellerix.migration.cma.commons.scan.ScanProperties;
import com.wellerix.migration.cma.commons.security.ProfileManager;
import com.wellerix.migration.cma.commons.server_actions.ServerActionType;
import com.wellerix.migration.cma.commons.server_actions.SourceServerAction;
import com.wellerix.migration.cma.commons.utils.PathUtils;
import com.wellerix.migration.cma.core.sources.executions.SourceCommandExecutionService;
import com.wellerix.migration.cma.core.sources.scan.SourceClusterScanResultImporter;

import java.nio.file.Path;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.text.StringSubstitutor;
import org.springframework.boot.sql.init.dependency.DependsOnDatabaseInitialization;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@DependsOnDatabaseInitialization
public class OozieScanResultImporter extends ClusterScanResultImporter implements
        SourceClusterScanResultImporter, SourceServerAction {
    private final String reportName;
    private final String reportDir;
    private final String dataPath;
    private final String clusterScanDir;
    private final ScanProperties.OozieMigrationProperties oozieMigrationProperties;

    public OozieScanResultImporter(ApplicationProperties applicationProperties,
                                   ScanProperties scanProperties,
                                   DataSource dataSource, ProfileManager profileManager,
                                   SourceCommandExecutionService sourceCommandExecutionService) {
        super(dataSource, profileManager, sourceCommandExecutionService);
        // Directory and file-name settings are copied into final fields here, so every import uses
        // the values read at construction.
        oozieMigrationProperties = scanProperties.getOozieMigration();
        reportName = oozieMigrationProperties.getOozieReportName();
        reportDir = oozieMigrationProperties.getOozieReportDir();
        clusterScanDir = scanProperties.getClusterScanner().getPath();
        dataPath = applicationProperties.getAnsible().getSourceData().getPath();
    }

    @Override
    @Transactional
    public void importResult(SourceCommandExecution sourceCommandExecution) {
        // Map.of gives an immutable map and throws on a null key or value. These variables fill in
        // the auxiliary CSV paths below and also go into the query, so the main report path can
        // use the same placeholders.
        Map<String, String> additionalPathVariables = Map.of(
                PathUtils.PathVariables.SOURCE_ID.name, sourceCommandExecution.getSourceId().toString(),
                PathUtils.PathVariables.SOURCE_COMMAND_EXECUTION_ID.name, String.valueOf(sourceCommandExecution.getId())
        );
        // The substitutor combines the inherited am2cmRootDir with the execution-specific
        // variables to replace placeholders in path strings.
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(am2cmRootDir, additionalPathVariables);
        // Each auxiliary path is joined as dataPath/clusterScanDir/reportDir/fileName before
        // substitution. For example, "/data", "scan", "oozie" and "hive.csv" join to
        // "/data/scan/oozie/hive.csv" on a Unix file system, and only then are placeholders in
        // that string replaced.
        String hiveScriptsCsvFileName =
                pathVariableSubstitutor.replace(Path.of(dataPath, clusterScanDir, reportDir,
                        oozieMigrationProperties.getHiveScriptsCsvFileName()).toString());
        String dependentPathsCsvFileName =
                pathVariableSubstitutor.replace(Path.of(dataPath, clusterScanDir, reportDir,
                        oozieMigrationProperties.getDependentPathsCsvFileName()).toString());
        String workflowInCoordinatorCsvFileName =
                pathVariableSubstitutor.replace(Path.of(dataPath, clusterScanDir, reportDir,
                        oozieMigrationProperties.getWorkflowInCoordinatorCsvFileName()).toString());
        String coordinatorInBundleCsvFileName =
                pathVariableSubstitutor.replace(Path.of(dataPath, clusterScanDir, reportDir,
                        oozieMigrationProperties.getCoordinatorInBundleCsvFileName()).toString());

        // The main report file name goes in unresolved, along with its directory parts and the
        // additional path variables. Only the four auxiliary CSV paths are passed fully resolved,
        // under the script variable names the import scripts expect.
        ClusterScanResultImportQuery query = ClusterScanResultImportQuery.builder().
                sourceId(sourceCommandExecution.getSourceId()).
                sourceTypeId(sourceCommandExecution.getSourceTypeId()).
                executionId(sourceCommandExecution.getId()).
                dataPath(dataPath).
                clusterScanDir(clusterScanDir).
                reportDir(reportDir).
                reportName(reportName).
                reportFileName(oozieMigrationProperties.getResultCsvFileName()).
                additionalPathVariables(additionalPathVariables).
                customDbScriptVariables(Map.of(
                        "hive_scripts_csv_file", hiveScriptsCsvFileName,
                        "dependent_paths_csv_file", dependentPathsCsvFileName,
                        "workflow_csv_file", workflowInCoordinatorCsvFileName,
                        "coordinator_csv_file", coordinatorInBundleCsvFileName)).
                build();

        // Runs the inherited import with the assembled query inside this method's transaction,
        // when the method is entered through the Spring proxy.
        importResult(query);
    }

    @Override
    public ServerActionType getServerActionType() {
        return ServerActionType.POST_ACTION;
    }

    @Override
    @Transactional
    public void performServerAction(SourceCommandExecution sourceCommandExecution) {
        // Both entry points share one code path, so a server action and a direct import produce
        // the same database result.
        importResult(sourceCommandExecution);
    }
}
