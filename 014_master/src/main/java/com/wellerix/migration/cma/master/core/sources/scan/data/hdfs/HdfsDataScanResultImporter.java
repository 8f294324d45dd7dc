/*
 * Imports an HDFS data scan result for a managed cluster into the database by building a
 * ClusterScanResultImportQuery and passing it to the inherited importResult(query). The report
 * directory, report name, cluster scan directory and source data path are fixed once at
 * construction from scan and application properties. Per-execution path variables and the
 * cluster's HBase root dir are resolved again on every import. The scan-result entry point and the
 * server-action entry point both call the same private method inside a transaction, so either
 * route builds the same query.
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
import java.util.Collections;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.boot.sql.init.dependency.DependsOnDatabaseInitialization;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@DependsOnDatabaseInitialization
public class HdfsDataScanResultImporter extends ClusterScanResultImporter implements SourceClusterScanResultImporter, ClusterCommandServerAction {

    private final String reportName;
    private final String reportDir;
    private final String dataPath;
    private final String clusterScanDir;
    private final SourceProvider sourceProvider;

    /**
     * reportDir joins the CDH discovery path with the HDFS report dir, so a discovery path of
     * /scan and a report dir of hdfs give /scan/hdfs.
     */
    public HdfsDataScanResultImporter(ApplicationProperties applicationProperties,
                                      ScanProperties scanProperties,
                                      DataSource dataSource,
                                      ProfileManager profileManager,
                                      ClusterCommandExecutionService clusterCommandExecutionService,
                                      SourceProvider sourceProvider) {
        super(dataSource, profileManager, clusterCommandExecutionService);
        this.sourceProvider = sourceProvider;
        ScanProperties.CdhDiscoveryProperties cdhDiscovery = scanProperties.getCdhDiscovery();
        this.reportName = cdhDiscovery.getHdfsReportName();
        this.reportDir = Path.of(cdhDiscovery.getPath(), cdhDiscovery.getHdfsReportDir()).toString();
        this.clusterScanDir = scanProperties.getClusterScanner().getPath();
        this.dataPath = applicationProperties.getAnsible().getSourceData().getPath();
    }

    /**
     * Runs the whole import in one transaction and shares its body with performServerAction.
     */
    @Transactional
    @Override
    public void importResult(ClusterCommandExecution clusterCommandExecution) {
        importResultInternal(clusterCommandExecution);
    }

    /**
     * The managed cluster is looked up through sourceProvider only to read its HBase root dir,
     * which becomes the hbase_root_dir script variable next to the execution's own path variables.
     */
    private void importResultInternal(ClusterCommandExecution clusterCommandExecution) {
        Map<String, String> additionalPathVariables = getAdditionalPathVariables(clusterCommandExecution);
        ManagedCluster source = sourceProvider.getManagedCluster(clusterCommandExecution.getManagedClusterId());
        Cluster cluster = source.getCluster();
        // A cluster without an HBase root dir passes a null value for hbase_root_dir.
        ClusterScanResultImportQuery query = ClusterScanResultImportQuery.builder()
                .managedClusterId(clusterCommandExecution.getManagedClusterId())
                .clusterTypeId(clusterCommandExecution.getClusterTypeId())
                .executionId(clusterCommandExecution.getId())
                .dataPath(dataPath)
                .clusterScanDir(clusterScanDir)
                .reportDir(reportDir)
                .reportName(reportName)
                .additionalPathVariables(additionalPathVariables)
                .customDbScriptVariables(Collections.singletonMap("hbase_root_dir", cluster.getHbaseRootDir())).build();
        // Calls the inherited overload that takes the query, not the public method taking an
        // execution.
        this.importResult(query);
    }

    @Override
    public String getReportDirPath(ClusterCommandExecution clusterCommandExecution) {
        // Uses the same data path, scan dir, report dir and execution path variables that the
        // import query carries, so the directory matches the one the import works from.
        return getCsvDir(dataPath, clusterScanDir, reportDir, getAdditionalPathVariables(clusterCommandExecution));
    }

    @Override
    public ScanRoleType getType() {
        return ScanRoleType.HDFS_DATA;
    }

    @Override
    public ServerActionType getServerActionType() {
        // Marks this as a post action; performServerAction then runs the same import as
        // importResult.
        return ServerActionType.POST_ACTION;
    }

    /**
     * The transaction is declared here as well, because calling the other annotated method from
     * inside this class would not pass through Spring's proxy and would start no transaction.
     */
    @Transactional
    @Override
    public void performServerAction(ClusterCommandExecution clusterCommandExecution) {
        importResultInternal(clusterCommandExecution);
    }
}
