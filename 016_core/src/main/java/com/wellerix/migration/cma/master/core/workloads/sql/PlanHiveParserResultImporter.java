/*
 * Imports the CSV results of the Hive3Parser for one plan's Hive SQL file into the database, using
 * the import machinery of ClusterScanResultImporter. The constructor fixes the report name,
 * directories and data path from the scan and application properties. importPlanHiveSqlFileResults
 * looks up the managed cluster and builds a ClusterScanResultImportQuery. That query carries path
 * variables for locating report files and script variables that tie the imported rows to the plan,
 * version, server, cluster and file. It then hands the query to importResult.
 */
package com.wellerix.migration.cma.master.core.workloads.sql;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.scan.ClusterScanResultImportQuery;
import com.wellerix.migration.cma.master.commons.scan.ClusterScanResultImporter;
import com.wellerix.migration.cma.master.commons.scan.ScanProperties;
import com.wellerix.migration.cma.master.commons.security.ProfileManager;
import com.wellerix.migration.cma.master.core.managed_clusters.ManagedClusterService;

import java.util.Map;
import java.util.UUID;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@SuppressWarnings("NullAway.Init")
public class PlanHiveParserResultImporter extends ClusterScanResultImporter {

    private static final Logger LOGGER = LoggerFactory.getLogger(PlanHiveParserResultImporter.class);

    /**
     * Field-injected after the constructor has run, so it is read only later in
     * getAdditionalPathVariables and never during construction.
     */
    @Value("${cma.data.dir}")
    protected String cmaDataDir;

    private final String reportName;

    private final String reportDir;

    private final String dataPath;

    private final String clusterScanDir;

    private final ScanProperties.HiveParserProperties hiveParser;

    private final ManagedClusterService managedClusterService;

    @SuppressWarnings({"NullAway"})
    public PlanHiveParserResultImporter(
            ScanProperties scanProperties,
            ApplicationProperties applicationProperties,
            DataSource dataSource,
            ProfileManager profileManager,
            ManagedClusterService managedClusterService
    ) {
        // Commands run by the base importer go through the Slf4jCommandExecutionService.
        super(dataSource, profileManager, new Slf4jCommandExecutionService());
        this.hiveParser = scanProperties.getHiveParser();
        this.managedClusterService = managedClusterService;
        // Uses the recheck report name, not a general scan report name.
        this.reportName = hiveParser.getReportNameRecheck();
        this.reportDir = hiveParser.getPath();
        this.clusterScanDir = scanProperties.getClusterScanner().getPath();
        this.dataPath = applicationProperties.getAnsible().getMasterData().getPath();
    }

    public void importPlanHiveSqlFileResults(Long planId, Integer planVersionNo, Long serverId, String clusterId, String commandUuid, String filePath, String csvFilePath) {
        LOGGER.info("Importing Hive3Parser results for Plan ID: {}, path: {}", planId, filePath);
        // The cluster key comes from the caller's server id and cluster id; its managed cluster id
        // and type id feed the query.
        ManagedClusterPK targetClusterPK = ManagedClusterPK.builder()
                .serverId(serverId)
                .clusterId(clusterId)
                .build();
        ManagedCluster sourceManagedCluster = managedClusterService.getManagedCluster(targetClusterPK);
        // A fresh UUID per import goes into the script variable "uuid", while the path variable
        // "uuid" carries commandUuid instead.
        UUID uuid = UUID.randomUUID();
        // The execution id is always 1 for these imports.
        ClusterScanResultImportQuery query = ClusterScanResultImportQuery
                .builder()
                .managedClusterId(sourceManagedCluster.getManagedClusterId())
                .clusterTypeId(sourceManagedCluster.getClusterTypeId())
                .dataPath(dataPath)
                .clusterScanDir(clusterScanDir)
                .reportDir(reportDir)
                .additionalPathVariables(getAdditionalPathVariables(serverId + "_" + clusterId, commandUuid))
                .executionId(1L)
                .reportName(reportName)
                .reportFileName(hiveParser.getResultCsvFileName())
                .customDbScriptVariables(Map.of(
                        "path_to_csv_file", csvFilePath,
                        "planId", String.valueOf(planId),
                        "planVersionNo", String.valueOf(planVersionNo),
                        "serverId", String.valueOf(serverId),
                        "clusterName", clusterId,
                        "filePath", filePath,
                        "uuid", uuid.toString()
                )).build();
        importResult(query);
        LOGGER.info("Successfully imported Hive3Parser results for Plan ID: {}, path: {}", planId, filePath);
    }

    /**
     * Path variables for the base importer; Map.of throws if cmaDataDir or either argument is
     * null.
     */
    public Map<String, String> getAdditionalPathVariables(String sourceId, String uuid) {
        return Map.of(
                "sourceId", sourceId,
                "uuid", uuid,
                "cma.data.dir", cmaDataDir
        );
    }
}
