/*
 * Imports the HDFS part of a cluster scan into the database once a source command execution has
 * run. The constructor resolves the report name, the report folder, the cluster scanner folder and
 * the Ansible source data path from configuration once. Each import then combines them with the
 * execution's ids, its extra path variables and two folders from the source cluster into one
 * import query for the inherited import routine. The same import runs whether it is called
 * directly as a scan result importer or triggered as a server action.
 */
package com.wellerix.migration.cma.core.sources.scan.data.hdfs;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.commons.domain.sources.Source;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.sources.SourceCommandExecution;
import com.wellerix.migration.cma.commons.scan.ClusterScanResultImportQuery;
import com.wellerix.migration.cma.commons.scan.ClusterScanResultImporter;
import com.wellerix.migration.cma.commons.scan.ScanProperties;
import com.wellerix.migration.cma.commons.security.ProfileManager;
import com.wellerix.migration.cma.commons.server_actions.ServerActionType;
import com.wellerix.migration.cma.commons.server_actions.SourceServerAction;
import com.wellerix.migration.cma.commons.sources.SourceProvider;
import com.wellerix.migration.cma.core.sources.executions.SourceCommandExecutionService;
import com.wellerix.migration.cma.core.sources.scan.SourceClusterScanResultImporter;

import java.nio.file.Path;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.boot.sql.init.dependency.DependsOnDatabaseInitialization;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@DependsOnDatabaseInitialization
public class HdfsDataScanResultImporter extends ClusterScanResultImporter
        implements SourceClusterScanResultImporter, SourceServerAction {

    /**
     * These four paths come from configuration in the constructor and are the same for every
     * execution this bean imports.
     */
    private final String reportName;
    private final String reportDir;
    private final String dataPath;
    private final String clusterScanDir;
    private final SourceProvider sourceProvider;
    private final HdfsLocationRepository hdfsLocationRepository;

    public HdfsDataScanResultImporter(ApplicationProperties applicationProperties, ScanProperties scanProperties,
                                      DataSource dataSource, ProfileManager profileManager,
                                      SourceCommandExecutionService sourceCommandExecutionService,
                                      SourceProvider sourceProvider, HdfsLocationRepository hdfsLocationRepository) {
        super(dataSource, profileManager, sourceCommandExecutionService);
        this.sourceProvider = sourceProvider;
        this.hdfsLocationRepository = hdfsLocationRepository;
        ScanProperties.CdhDiscoveryProperties cdhDiscovery = scanProperties.getCdhDiscovery();
        this.reportName = cdhDiscovery.getHdfsReportName();
        // Joins the discovery root with the HDFS report sub-folder, e.g. "/opt/discovery" and
        // "hdfs" give "/opt/discovery/hdfs".
        this.reportDir = Path.of(cdhDiscovery.getPath(), cdhDiscovery.getHdfsReportDir()).toString();
        this.clusterScanDir = scanProperties.getClusterScanner().getPath();
        this.dataPath = applicationProperties.getAnsible().getSourceData().getPath();
    }

    @Override
    @Transactional
    public void importResult(SourceCommandExecution sourceCommandExecution) {

        // Variables tied to this execution that the inherited importer uses when building file
        // paths.
        Map<String, String> additionalPathVariables = getAdditionalPathVariables(sourceCommandExecution);

        // The source cluster supplies the Hive warehouse and HBase root dirs for the DB scripts
        Source source = sourceProvider.getSource(sourceCommandExecution.getSourceId());
        // The Hive warehouse and HBase root folders are read from the cluster when each import
        // runs, so changes to the cluster are picked up.
        SourceCluster sourceCluster = source.getSourceCluster();

        ClusterScanResultImportQuery query = ClusterScanResultImportQuery.builder()
                .sourceId(sourceCommandExecution.getSourceId())
                .sourceTypeId(sourceCommandExecution.getSourceTypeId())
                .executionId(sourceCommandExecution.getId())
                .dataPath(dataPath)
                .clusterScanDir(clusterScanDir)
                .reportDir(reportDir)
                .reportName(reportName)
                .additionalPathVariables(additionalPathVariables)
                .customDbScriptVariables(Map.of(
                        "hive_warehouse_dir", sourceCluster.getHiveWarehouseDir(),
                        "hbase_root_dir", sourceCluster.getHbaseRootDir()
                ))
                .build();

        // Hands the finished query to the inherited import routine, which runs inside this
        // method's transaction.
        importResult(query);
    }

    @Override
    public ServerActionType getServerActionType() {
        // Places this action in the post-action group of source server actions.
        return ServerActionType.POST_ACTION;
    }

    @Override
    @Transactional
    public void performServerAction(SourceCommandExecution sourceCommandExecution) {
        // The call goes through this and not the Spring proxy, so the transaction comes from this
        // method's own @Transactional, not from importResult's.
        this.importResult(sourceCommandExecution);
    }
}
