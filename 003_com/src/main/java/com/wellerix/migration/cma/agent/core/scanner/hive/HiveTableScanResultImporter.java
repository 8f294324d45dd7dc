/*
 * Builds an upload query for a Hive table scan execution and hands it to the inherited upload
 * step. The constructor resolves the report name and report directory once from the CDH discovery
 * settings, and reads the cluster scanner path and source data path from configuration. Each
 * import then combines these fixed values with the execution's id, managed cluster id and command
 * type, plus the path variables the base class derives from that execution.
 */
package com.wellerix.migration.cma.agent.core.scanner.hive;

import com.wellerix.migration.cma.agent.core.scanner.BaseScanResultImporter;
import com.wellerix.migration.cma.agent.core.scanner.ScanResultMasterClient;
import com.wellerix.migration.cma.agent.core.scanner.ScanResultUploadQuery;
import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.commands.ClusterCommandExecutionProvider;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.scan.ScanRoleType;
import com.wellerix.migration.cma.master.commons.scan.ScanProperties;

import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;

import org.springframework.stereotype.Component;
import org.springframework.validation.annotation.Validated;

/**
 * Uploads scan results of {@link ScanRoleType#HIVE_TABLE} to the master
 */
@Validated
@Component
public class HiveTableScanResultImporter extends BaseScanResultImporter {

    private final String reportName;
    private final String reportDir;
    private final String dataPath;
    private final String clusterScanDir;

    public HiveTableScanResultImporter(
            final ScanResultMasterClient scanResultMasterClient,
            final ClusterCommandExecutionProvider clusterCommandExecutionProvider,
            final ApplicationProperties applicationProperties,
            final ScanProperties scanProperties) {
        super(scanResultMasterClient, clusterCommandExecutionProvider);
        final ScanProperties.CdhDiscoveryProperties cdhDiscovery = scanProperties.getCdhDiscovery();
        this.reportName = cdhDiscovery.getHiveReportName();
        // The report directory is the discovery base path joined with the Hive report subdirectory
        // using the local platform separator. For example, base /opt/disc and subdir hive give
        // /opt/disc/hive on a Unix file system.
        this.reportDir = Path.of(cdhDiscovery.getPath(), cdhDiscovery.getHiveReportDir()).toString();
        this.clusterScanDir = scanProperties.getClusterScanner().getPath();
        this.dataPath = applicationProperties.getAnsible().getSourceData().getPath();
    }

    @Override
    public void importResult(final ClusterCommandExecution clusterCommandExecution) {
        final Map<String, String> additionalPathVariables = getAdditionalPathVariables(clusterCommandExecution);
        // The base class may return null for the path variables. Null is replaced by an empty
        // immutable map, so the query always carries a non-null map. Unlike the Oozie importer,
        // this query also sets a report name.
        final ScanResultUploadQuery query = ScanResultUploadQuery.builder()
                .executionId(clusterCommandExecution.getId())
                .managedClusterId(clusterCommandExecution.getManagedClusterId())
                .commandType(clusterCommandExecution.getCommandType())
                .dataPath(dataPath)
                .clusterScanDir(clusterScanDir)
                .reportDir(reportDir)
                .reportName(reportName)
                .additionalPathVariables(Optional.ofNullable(additionalPathVariables).orElse(Map.of()))
                .build();
        uploadResult(query);
    }

    @Override
    public ScanRoleType getType() {
        // Marks this importer as the one handling HIVE_TABLE scan results.
        return ScanRoleType.HIVE_TABLE;
    }
}
