/*
 * Imports the HDFS data scan report of a cluster command execution through the inherited
 * query-based importResult. The importer entry point and the post-action server hook both run the
 * same private routine in a transaction. That routine reads the managed cluster, assembles a query
 * from fixed directories, per-execution path variables and the HBase root dir, and hands the query
 * on. The directory settings are read once, at construction, from the scan and application
 * properties. getReportDirPath resolves the report directory from the same inputs without
 * importing anything.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.hdfs;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.scan.ScanRoleType;
import com.wellerix.migration.cma.master.commons.scan.ClusterScanResultImportQuery;
import com.wellerix.migration.cma.master.commons.scan.ClusterScanResultImporter;
import com.wellerix.migration.cma.master.commons.scan.ScanProperties;
import com.wellerix.migration.cma.master.commons.security.ProfileManager;
import com.wellerix.migration.cma.master.commons.server_actions.ClusterCommandServerAction;
import com.wellerix.migration.cma.master.commons.server_actions.ServerActionType;
import com.wellerix.migration.cma.master.commons.sources.SourceProvider;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionService;
import com.wellerix.migration.cma.master.core.sources.scan.SourceClusterScanResultImporter;

import java.nio.file.Path;
import java.util.Map;
import java.util.Objects;

import javax.sql.DataSource;

import org.springframework.boot.sql.init.dependency.DependsOnDatabaseInitialization;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * DependsOnDatabaseInitialization makes Spring create this bean only after the database
 * initializers have run.
 */
@Component
@DependsOnDatabaseInitialization
public class HdfsDataScanResultImporter extends ClusterScanResultImporter implements SourceClusterScanResultImporter, ClusterCommandServerAction {

    private final String reportName;
    private final String reportDir;
    private final String dataPath;
    private final String clusterScanDir;
    private final SourceProvider sourceProvider;

    public HdfsDataScanResultImporter(ApplicationProperties applicationProperties,
                                      ScanProperties scanProperties,
                                      DataSource dataSource,
                                      ProfileManager profileManager,
                                      ClusterCommandExecutionService clusterCommandExecutionService,
                                      SourceProvider sourceProvider) {
        super(dataSource, profileManager, clusterCommandExecutionService);

        this.sourceProvider = sourceProvider;
        // Initialize properties from injected beans
        ScanProperties.CdhDiscoveryProperties cdhDiscovery = scanProperties.getCdhDiscovery();
        this.reportName = cdhDiscovery.getHdfsReportName();
        // Joins the discovery path with the HDFS report subdirectory, so "scan" and "hdfs" give
        // "scan/hdfs". The result is passed on together with the data path and the scanner path.
        this.reportDir = Path.of(cdhDiscovery.getPath(), cdhDiscovery.getHdfsReportDir()).toString();
        this.clusterScanDir = scanProperties.getClusterScanner().getPath();
        this.dataPath = applicationProperties.getAnsible().getSourceData().getPath();
    }

    /**
     * Transactional takes effect when the method is called through the Spring proxy, so the whole
     * import commits or rolls back as one unit.
     */
    @Override
    @Transactional
    public void importResult(ClusterCommandExecution clusterCommandExecution) {
        importResultInternal(clusterCommandExecution);
    }

    private void importResultInternal(ClusterCommandExecution clusterCommandExecution) {
        Map<String, String> additionalPathVariables = getAdditionalPathVariables(clusterCommandExecution);
        // Looks up the managed cluster by the execution's managed cluster id; the HBase root dir
        // in the query below is read from it.
        final ManagedCluster source = sourceProvider.getManagedCluster(clusterCommandExecution.getManagedClusterId());
        final Cluster cluster = source.getCluster();
        // A cluster without HBase has no root dir: the script then gets an empty one.
        ClusterScanResultImportQuery query = ClusterScanResultImportQuery.builder()
                .managedClusterId(clusterCommandExecution.getManagedClusterId())
                .clusterTypeId(clusterCommandExecution.getClusterTypeId())
                .executionId(clusterCommandExecution.getId())
                .dataPath(dataPath)
                .clusterScanDir(clusterScanDir)
                .reportDir(reportDir)
                .reportName(reportName)
                .additionalPathVariables(additionalPathVariables)
                .customDbScriptVariables(Map.of("hbase_root_dir", Objects.toString(cluster.getHbaseRootDir(), "")))
                .build();

        // Hands the assembled query to the inherited query-based importResult overload.
        importResult(query);
    }

    @Override
    public String getReportDirPath(ClusterCommandExecution clusterCommandExecution) {
        // Built from the same data path, scanner dir, report dir and path variables that the
        // import query carries.
        return getCsvDir(dataPath, clusterScanDir, reportDir, getAdditionalPathVariables(clusterCommandExecution));
    }

    @Override
    public ScanRoleType getType() {
        return ScanRoleType.HDFS_DATA;
    }

    @Override
    public ServerActionType getServerActionType() {
        // POST_ACTION marks this importer as a server action; performServerAction below then runs
        // the same import as importResult.
        return ServerActionType.POST_ACTION;
    }

    @Transactional
    @Override
    public void performServerAction(ClusterCommandExecution clusterCommandExecution) {
        importResultInternal(clusterCommandExecution);
    }

}
