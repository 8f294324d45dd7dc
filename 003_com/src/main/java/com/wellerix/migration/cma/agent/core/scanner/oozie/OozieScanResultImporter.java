/*
 * Builds an upload query for an Oozie workflow scan execution and passes it to the inherited
 * upload step. The constructor reads the Oozie report directory, cluster scanner path and source
 * data path once from configuration. Each import adds the execution's id, managed cluster id and
 * command type, and the base-class path variables, to those fixed values.
 */
package com.wellerix.migration.cma.agent.core.scanner.oozie;

import com.wellerix.migration.cma.agent.core.scanner.BaseScanResultImporter;
import com.wellerix.migration.cma.agent.core.scanner.ScanResultMasterClient;
import com.wellerix.migration.cma.agent.core.scanner.ScanResultUploadQuery;
import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.commands.ClusterCommandExecutionProvider;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.scan.ScanRoleType;
import com.wellerix.migration.cma.master.commons.scan.ScanProperties;

import java.util.Map;
import java.util.Optional;

import org.springframework.stereotype.Component;
import org.springframework.validation.annotation.Validated;

/**
 * Imports OOZIE_WF scan results to the master
 */
@Validated
@Component
public class OozieScanResultImporter extends BaseScanResultImporter {

    private final String reportDir;
    private final String dataPath;
    private final String clusterScanDir;

    public OozieScanResultImporter(
            final ScanResultMasterClient scanResultMasterClient,
            final ClusterCommandExecutionProvider clusterCommandExecutionProvider,
            final ApplicationProperties applicationProperties,
            final ScanProperties scanProperties) {
        super(scanResultMasterClient, clusterCommandExecutionProvider);
        final var oozieMigrationProperties = scanProperties.getOozieMigration();
        // The report directory is used exactly as configured, rather than joined to a discovery
        // base path as in the Hive importer.
        this.reportDir = oozieMigrationProperties.getOozieReportDir();
        this.clusterScanDir = scanProperties.getClusterScanner().getPath();
        this.dataPath = applicationProperties.getAnsible().getSourceData().getPath();
    }

    @Override
    public void importResult(final ClusterCommandExecution clusterCommandExecution) {
        final Map<String, String> additionalPathVariables = getAdditionalPathVariables(clusterCommandExecution);
        // No report name is set on this query. A null path variable map from the base class is
        // replaced by an empty immutable map.
        final ScanResultUploadQuery query = ScanResultUploadQuery.builder()
                .executionId(clusterCommandExecution.getId())
                .managedClusterId(clusterCommandExecution.getManagedClusterId())
                .commandType(clusterCommandExecution.getCommandType())
                .dataPath(dataPath)
                .clusterScanDir(clusterScanDir)
                .reportDir(reportDir)
                .additionalPathVariables(Optional.ofNullable(additionalPathVariables).orElse(Map.of()))
                .build();
        uploadResult(query);
    }

    @Override
    public ScanRoleType getType() {
        // Marks this importer as the one handling OOZIE_WF scan results.
        return ScanRoleType.OOZIE_WF;
    }
}
