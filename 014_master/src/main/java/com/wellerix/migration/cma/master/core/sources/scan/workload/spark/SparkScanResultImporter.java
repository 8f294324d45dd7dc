/*
 * Abstract base for importing a Spark applications scan into the database. Each subclass supplies
 * the report directory and the Spark version type. An import builds three CSV paths under
 * dataPath/clusterScanDir/reportDir, resolves their variables for the execution and passes them,
 * with the version, to the inherited importResult(query). It then runs two location steps on the
 * app execution properties of the same managed cluster. As a post-action it imports only when the
 * cluster has a service whose type equals the version's service type; the plain importResult entry
 * point has no such check.
 */
package com.wellerix.migration.cma.master.core.sources.scan.workload.spark;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.clients.cm.SparkVersionType;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.scan.ClusterScanResultImportQuery;
import com.wellerix.migration.cma.master.commons.scan.ClusterScanResultImporter;
import com.wellerix.migration.cma.master.commons.scan.ScanProperties;
import com.wellerix.migration.cma.master.commons.security.ProfileManager;
import com.wellerix.migration.cma.master.commons.server_actions.ClusterCommandServerAction;
import com.wellerix.migration.cma.master.commons.server_actions.ServerActionType;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionService;
import com.wellerix.migration.cma.master.core.managed_clusters.ManagedClusterService;
import com.wellerix.migration.cma.master.core.sources.scan.SourceClusterScanResultImporter;
import com.wellerix.migration.cma.master.core.sources.scan.workload.spark.app.execution.property.SparkAppExecutionPropertyService;

import java.nio.file.Path;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.text.StringSubstitutor;
import org.springframework.boot.sql.init.dependency.DependsOnDatabaseInitialization;
import org.springframework.transaction.annotation.Transactional;

/**
 * Imports the result of the Spark applications scan into the database. It is an abstract superclass for the
 * implementations of the specific Spark versions.
 */
@DependsOnDatabaseInitialization
public abstract class SparkScanResultImporter extends ClusterScanResultImporter implements SourceClusterScanResultImporter, ClusterCommandServerAction {

    /**
     * Unlike the Oozie importer, the report directory is not stored here; getReportDir() is called
     * again each time it is needed, so a subclass must return the same value on every call for the
     * paths to agree.
     */
    private final String reportName;

    private final String dataPath;
    private final String clusterScanDir;

    private final ScanProperties.SparkMigrationProperties sparkMigrationProperties;

    /**
     * Used only in performServerAction, to look up the cluster's services.
     */
    private final ManagedClusterService managedClusterService;
    /**
     * Used after each import, to run the two location steps for the imported cluster.
     */
    private final SparkAppExecutionPropertyService sparkAppExecutionPropertyService;

    protected SparkScanResultImporter(ApplicationProperties applicationProperties, ScanProperties scanProperties, DataSource dataSource, ProfileManager profileManager, ClusterCommandExecutionService clusterCommandExecutionService, ManagedClusterService managedClusterService, SparkAppExecutionPropertyService sparkAppExecutionPropertyService) {
        super(dataSource, profileManager, clusterCommandExecutionService);
        this.sparkMigrationProperties = scanProperties.getSparkMigration();
        this.managedClusterService = managedClusterService;
        this.sparkAppExecutionPropertyService = sparkAppExecutionPropertyService;
        this.reportName = sparkMigrationProperties.getSparkReportName();

        this.clusterScanDir = scanProperties.getClusterScanner().getPath();
        this.dataPath = applicationProperties.getAnsible().getSourceData().getPath();

    }

    /**
     * Third path segment for every CSV this importer reads and for getReportDirPath.
     */
    protected abstract String getReportDir();

    /**
     * Supplies both the version string passed to the import and the service type name that
     * performServerAction matches against.
     */
    protected abstract SparkVersionType getSparkVersionType();

    /**
     * Runs the import with no check of the cluster's services, inside a transaction started
     * through the Spring proxy.
     */
    @Override
    @Transactional
    public void importResult(ClusterCommandExecution clusterCommandExecution) {
        importResultInternal(clusterCommandExecution);
    }


    private void importResultInternal(ClusterCommandExecution clusterCommandExecution) {
        // One variable map serves both the substitutor and the query, so the three per-file paths
        // and the report resolve against the same values.
        Map<String, String> additionalPathVariables = getAdditionalPathVariables(clusterCommandExecution);
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(cmaHomeDir, additionalPathVariables);
        // Each path is joined as dataPath/clusterScanDir/reportDir/fileName before its variables
        // are replaced. For example, "data", "scan", "spark3" and "m.csv" give
        // "data/scan/spark3/m.csv" on a Unix file system.
        String sparkAppsMetadataCsvFileName = pathVariableSubstitutor.replace(Path.of(dataPath, clusterScanDir, getReportDir(), sparkMigrationProperties.getSparkAppsMetadataCsvFileName()).toString());
        String sparkAppExecutionCsvFileName = pathVariableSubstitutor.replace(Path.of(dataPath, clusterScanDir, getReportDir(), sparkMigrationProperties.getSparkAppsExecutionCsvFileName()).toString());
        String sparkAppsExecutionPropertiesCsvFileName = pathVariableSubstitutor.replace(Path.of(dataPath, clusterScanDir, getReportDir(), sparkMigrationProperties.getSparkAppsExecutionPropertiesCsvFileName()).toString());

        // Unlike the Oozie query, no reportFileName is set on the builder. The file locations
        // travel only as customDbScriptVariables, together with the Spark version string. Map.of
        // rejects null values and duplicate keys with an exception.
        ClusterScanResultImportQuery query = ClusterScanResultImportQuery.builder()
                .managedClusterId(clusterCommandExecution.getManagedClusterId())
                .clusterTypeId(clusterCommandExecution.getClusterTypeId())
                .executionId(clusterCommandExecution.getId()).dataPath(dataPath)
                .clusterScanDir(clusterScanDir).reportDir(getReportDir())
                .reportName(reportName)
                .additionalPathVariables(additionalPathVariables)
                .customDbScriptVariables(Map.of("spark_app_metadata_report_csv_file", sparkAppsMetadataCsvFileName,
                        "spark_app_execution_report_csv_file", sparkAppExecutionCsvFileName,
                        "spark_apps_execution_property_report", sparkAppsExecutionPropertiesCsvFileName,
                        "sparkVersion", getSparkVersionType().version)).build();

        importResult(query);
        // These two property-service calls run in this order, after importResult(query) and for
        // the same managed cluster id. When reached through a @Transactional entry point, they
        // share its transaction.
        sparkAppExecutionPropertyService.createLocationsForPropertiesIfNotExist(clusterCommandExecution.getManagedClusterId());
        sparkAppExecutionPropertyService.setLocationIdsForPropertiesIfMissing(clusterCommandExecution.getManagedClusterId());
    }

    /**
     * Builds the directory from the same segments and execution variables as the import, so it
     * points where the CSVs are read.
     */
    @Override
    public String getReportDirPath(ClusterCommandExecution clusterCommandExecution) {
        return getCsvDir(dataPath, clusterScanDir, getReportDir(), getAdditionalPathVariables(clusterCommandExecution));
    }

    @Override
    public ServerActionType getServerActionType() {
        return ServerActionType.POST_ACTION;
    }

    @Transactional
    @Override
    public void performServerAction(ClusterCommandExecution clusterCommandExecution) {
        // Reads the service type name from the version type set by the subclass. The cluster comes
        // from the execution's managed cluster id.
        String sparkServiceTypeName = getSparkVersionType().serviceType;
        Cluster cluster = managedClusterService.getManagedCluster(clusterCommandExecution.getManagedClusterId()).getCluster();
        // Only import when the cluster runs the matching Spark service
        cluster.getServices().stream().filter(service -> service.getServiceType().equals(sparkServiceTypeName))
                .findAny()
                .ifPresent(service -> importResultInternal(clusterCommandExecution));
    }
}
