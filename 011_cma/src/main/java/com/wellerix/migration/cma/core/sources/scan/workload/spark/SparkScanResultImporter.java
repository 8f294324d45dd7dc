/*
 * Turns a finished cluster scan into database rows for one Spark version, as a post-action of a
 * source command execution. performServerAction checks that the source cluster runs the subclass's
 * Spark service, then importResult resolves the three Spark report CSV paths for that execution
 * and hands them to the inherited query-based import. The data root, scan directory and report
 * name come from configuration and are fixed per instance. Subclasses supply only the report
 * directory and the version type, and both feed the paths and the script variables.
 */
package com.wellerix.migration.cma.core.sources.scan.workload.spark;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.commons.clients.cm.SparkVersionType;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.sources.SourceCommandExecution;
import com.wellerix.migration.cma.commons.scan.ClusterScanResultImportQuery;
import com.wellerix.migration.cma.commons.scan.ClusterScanResultImporter;
import com.wellerix.migration.cma.commons.scan.ScanProperties;
import com.wellerix.migration.cma.commons.security.ProfileManager;
import com.wellerix.migration.cma.commons.server_actions.ServerActionType;
import com.wellerix.migration.cma.commons.server_actions.SourceServerAction;
import com.wellerix.migration.cma.commons.utils.PathUtils;
import com.wellerix.migration.cma.core.sources.SourceService;
import com.wellerix.migration.cma.core.sources.executions.SourceCommandExecutionService;
import com.wellerix.migration.cma.core.sources.scan.SourceClusterScanResultImporter;

import java.nio.file.Path;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.text.StringSubstitutor;
import org.springframework.boot.sql.init.dependency.DependsOnDatabaseInitialization;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring Boot creates this bean only after database initialization has run, so the import script
 * never runs against an uninitialised schema.
 */
@DependsOnDatabaseInitialization
public abstract class SparkScanResultImporter extends ClusterScanResultImporter implements SourceClusterScanResultImporter, SourceServerAction {

    /**
     * Report name, data root and scan directory are stored unresolved; their path placeholders are
     * only substituted per execution in importResult.
     */
    private final String reportName;
    private final String dataPath;
    private final String clusterScanDir;
    private final ScanProperties.SparkMigrationProperties sparkMigrationProperties;
    private final SourceService sourceService;


    /**
     * Every setting is read once here, so the configuration must already be bound when the
     * subclasses are created.
     */
    public SparkScanResultImporter(ApplicationProperties applicationProperties, ScanProperties scanProperties,
                                   DataSource dataSource, ProfileManager profileManager,
                                   SourceCommandExecutionService sourceCommandExecutionService, SourceService sourceService) {
        super(dataSource, profileManager, sourceCommandExecutionService);
        this.sparkMigrationProperties = scanProperties.getSparkMigration();
        this.sourceService = sourceService;
        this.reportName = sparkMigrationProperties.getSparkReportName();
        this.clusterScanDir = scanProperties.getClusterScanner().getPath();
        this.dataPath = applicationProperties.getAnsible().getSourceData().getPath();
    }

    /**
     * Directory segment that sits between the cluster scan directory and each CSV file name.
     */
    protected abstract String getReportDir();

    protected abstract SparkVersionType getSparkVersionType();

    /**
     * Each CSV path is built as dataPath / clusterScanDir / reportDir / file name and then has its
     * placeholders replaced. These placeholders include the source ID and the execution ID, so
     * each execution reads its own report files.
     */
    @Transactional
    @Override
    public void importResult(SourceCommandExecution sourceCommandExecution) {
        // Map.of rejects null values, so a source command execution without a source ID fails here
        // with a NullPointerException before any import runs.
        Map<String, String> additionalPathVariables = Map.of(
                PathUtils.PathVariables.SOURCE_ID.name, sourceCommandExecution.getSourceId().toString(),
                PathUtils.PathVariables.SOURCE_COMMAND_EXECUTION_ID.name, String.valueOf(sourceCommandExecution.getId())
        );
        // The substitutor pairs the inherited root-directory value with the two execution-specific
        // variables.
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(am2cmRootDir,
                additionalPathVariables);

        String sparkAppsMetadataCsvFileName = pathVariableSubstitutor.replace(Path.of(dataPath, clusterScanDir,
                getReportDir(),
                sparkMigrationProperties.getSparkAppsMetadataCsvFileName()).toString());

        String sparkAppExecutionCsvFileName = pathVariableSubstitutor.replace(Path.of(dataPath, clusterScanDir,
                getReportDir(),
                sparkMigrationProperties.getSparkAppsExecutionCsvFileName()).toString());

        String sparkAppsExecutionPropertiesCsvFileName = pathVariableSubstitutor.replace(Path.of(dataPath, clusterScanDir,
                getReportDir(),
                sparkMigrationProperties.getSparkAppsExecutionPropertiesCsvFileName()).toString());

        // The query carries the raw, unresolved path parts together with additionalPathVariables,
        // so the inherited import can resolve its own paths the same way. customDbScriptVariables
        // passes the three resolved CSV paths and the version string to the database script under
        // fixed keys. Map.of throws on any null value, so a missing file-name property or version
        // also aborts the import.
        ClusterScanResultImportQuery query = ClusterScanResultImportQuery.builder().sourceId(sourceCommandExecution.getSourceId())
                .sourceTypeId(sourceCommandExecution.getSourceTypeId())
                .executionId(sourceCommandExecution.getId())
                .dataPath(this.dataPath)
                .clusterScanDir(this.clusterScanDir)
                .reportDir(this.getReportDir())
                .reportName(reportName)
                .additionalPathVariables(additionalPathVariables)
                .customDbScriptVariables(Map.of(
                        "spark_app_metadata_report_csv_file", sparkAppsMetadataCsvFileName,
                        "spark_app_execution_report_csv_file", sparkAppExecutionCsvFileName,
                        "spark_apps_execution_property_report", sparkAppsExecutionPropertiesCsvFileName,
                        "sparkVersion", getSparkVersionType().version
                )).build();

        // Delegates to the inherited overload, which runs inside this method's transaction.
        importResult(query);
    }

    @Override
    public ServerActionType getServerActionType() {
        // Marks the import to run after the source command has finished, not before it.
        return ServerActionType.POST_ACTION;
    }

    @Transactional
    @Override
    public void performServerAction(SourceCommandExecution sourceCommandExecution) {
        var sparkServiceTypeName = getSparkVersionType().serviceType;
        // The source is loaded again here, so the check uses the cluster's current service list
        // and not any state kept on this instance.
        final SourceCluster sourceCluster = sourceService.getSource(sourceCommandExecution.getSourceId()).getSourceCluster();
        // Import only when the cluster runs this Spark version's service
        sourceCluster.getServices().stream()
                .filter(service -> service.getServiceType().equals(sparkServiceTypeName))
                .findAny()
                .ifPresent(service -> importResult(sourceCommandExecution));
    }
}
