/*
 * Imports the CSV reports from an Oozie workload scan into the database for one cluster command
 * execution. It builds four CSV file paths under dataPath/clusterScanDir/reportDir and fills in
 * path variables for the execution. It then passes those paths, together with the result report
 * settings, to the base importer as a ClusterScanResultImportQuery. Both entry points run the same
 * import in a transaction: importResult, called as a source scan importer, and
 * performServerAction, called as a post-action of a cluster command. Every directory and file name
 * is read from ScanProperties and ApplicationProperties when the object is built.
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

@Component
@DependsOnDatabaseInitialization
public class OozieScanResultImporter extends ClusterScanResultImporter implements SourceClusterScanResultImporter, ClusterCommandServerAction {

    private final String reportName;
    private final String reportDir;
    /**
     * Root of every path built here; it comes from the Ansible source-data setting, not from the
     * scan properties.
     */
    private final String dataPath;
    private final String clusterScanDir;

    private final ScanProperties.OozieMigrationProperties oozieMigrationProperties;

    public OozieScanResultImporter(ApplicationProperties applicationProperties,
                                   ScanProperties scanProperties,
                                   DataSource dataSource,
                                   ProfileManager profileManager,
                                   ClusterCommandExecutionService clusterCommandExecutionService) {
      super(dataSource, profileManager, clusterCommandExecutionService);
        // The settings are copied into final fields once, in the constructor, so later changes to
        // the properties objects are not seen here.
        this.oozieMigrationProperties = scanProperties.getOozieMigration();

        this.reportName = oozieMigrationProperties.getOozieReportName();
        this.reportDir = oozieMigrationProperties.getOozieReportDir();

        this.clusterScanDir = scanProperties.getClusterScanner().getPath();
        this.dataPath = applicationProperties.getAnsible().getSourceData().getPath();
    }

    /**
     * Entry point used as a source scan importer; the import itself lives in importResultInternal,
     * which is shared with performServerAction.
     */
    @Override
    @Transactional
    public void importResult(ClusterCommandExecution clusterCommandExecution) {
        importResultInternal(clusterCommandExecution);
    }

    /**
     * Not transactional by itself; it relies on the transaction started by whichever public method
     * called it.
     */
    private void importResultInternal(ClusterCommandExecution clusterCommandExecution) {

        // The variables depend on the execution, so each execution can resolve to its own report
        // directory even though the configured path segments are the same.
        Map<String,String> additionalPathVariables = getAdditionalPathVariables(clusterCommandExecution);
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(cmaHomeDir, additionalPathVariables);

        // Path.of joins the four segments with the platform separator, for example data, scan,
        // oozie and hive.csv become data/scan/oozie/hive.csv on Unix, and only then are the path
        // variables substituted into the joined string.
        String hiveScriptsCsvFileName = pathVariableSubstitutor.replace(Path.of(dataPath, clusterScanDir, reportDir, oozieMigrationProperties.getHiveScriptsCsvFileName()).toString());
        String dependentPathsCsvFileName = pathVariableSubstitutor.replace(Path.of(dataPath, clusterScanDir, reportDir, oozieMigrationProperties.getDependentPathsCsvFileName()).toString());
        String workflowInCoordinatorCsvFileName = pathVariableSubstitutor.replace(Path.of(dataPath, clusterScanDir, reportDir, oozieMigrationProperties.getWorkflowInCoordinatorCsvFileName()).toString());
        String coordinatorInBundleCsvFileName = pathVariableSubstitutor.replace(Path.of(dataPath, clusterScanDir, reportDir, oozieMigrationProperties.getCoordinatorInBundleCsvFileName()).toString());


        // Only the four extra CSV paths are resolved here. dataPath, clusterScanDir and reportDir
        // go in raw, together with additionalPathVariables, for the base importer to resolve. The
        // customDbScriptVariables keys are the names the DB import scripts see these files under,
        // so renaming a key means changing those scripts too.
        ClusterScanResultImportQuery query = ClusterScanResultImportQuery.builder()
                .managedClusterId(clusterCommandExecution.getManagedClusterId())
                .clusterTypeId(clusterCommandExecution.getClusterTypeId())
                .executionId(clusterCommandExecution.getId())
                .dataPath(dataPath)
                .clusterScanDir(clusterScanDir)
                .reportDir(reportDir)
                .reportName(reportName)
                .reportFileName(oozieMigrationProperties.getResultCsvFileName())
                .additionalPathVariables(additionalPathVariables)
                .customDbScriptVariables(Map.of(
                        "hive_scripts_csv_file", hiveScriptsCsvFileName,
                        "dependent_paths_csv_file", dependentPathsCsvFileName,
                        "workflow_csv_file", workflowInCoordinatorCsvFileName,
                        "coordinator_csv_file", coordinatorInBundleCsvFileName
                ))
                .build();
        // Calls the base class overload that takes the query, not the public
        // importResult(ClusterCommandExecution) above, so there is no recursion.
        importResult(query);
    }

    @Override
    public String getReportDirPath(ClusterCommandExecution clusterCommandExecution) {
        // Uses the same three path segments and execution variables as the import, so the
        // directory reported here matches the one the CSVs are read from.
        return getCsvDir(dataPath, clusterScanDir, reportDir, getAdditionalPathVariables(clusterCommandExecution));
    }

    @Override
    public ScanRoleType getType() {
        return ScanRoleType.OOZIE_WF;
    }

    /**
     * Marks this action as running after the cluster command.
     */
    public ServerActionType getServerActionType() {
        return ServerActionType.POST_ACTION;
    }

    /**
     * Second entry point, used when the import runs as a server action; it behaves exactly like
     * importResult.
     */
    @Override
    @Transactional
    public void performServerAction(ClusterCommandExecution clusterCommandExecution) {
        importResultInternal(clusterCommandExecution);
    }
}
