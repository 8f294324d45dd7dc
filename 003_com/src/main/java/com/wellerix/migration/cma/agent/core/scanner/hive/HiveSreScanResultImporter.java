/*
 * Imports the result of a Hive SRE scan run by building a ScanResultUploadQuery from the execution
 * and fixed directories, then passing it to the base importer's uploadResult. Unlike
 * HiveParserResultImporter, it uploads nothing through a file service first. Its report directory
 * comes from the hive SRE scan properties rather than the hive parser ones. All three directories
 * are read once in the constructor and reused for every execution.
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

import java.util.Map;
import java.util.Optional;

import org.springframework.stereotype.Component;
import org.springframework.validation.annotation.Validated;

@Validated
@Component
public class HiveSreScanResultImporter extends BaseScanResultImporter {

    private final String reportDir;
    private final String dataPath;
    private final String clusterScanDir;

    public HiveSreScanResultImporter(ScanResultMasterClient scanResultMasterClient,
                                     ClusterCommandExecutionProvider clusterCommandExecutionProvider,
                                     ApplicationProperties applicationProperties,
                                     ScanProperties scanProperties) {
        super(scanResultMasterClient, clusterCommandExecutionProvider);
        // The data path and cluster-scan directory come from the same settings that
        // HiveParserResultImporter uses, so only the report directory tells the two importers
        // apart.
        this.reportDir = scanProperties.getHiveSre().getPath();
        this.clusterScanDir = scanProperties.getClusterScanner().getPath();
        this.dataPath = applicationProperties.getAnsible().getSourceData().getPath();
    }

    @Override
    public void importResult(ClusterCommandExecution clusterCommandExecution) {
        // The map may be null here. It is used only in the query, where null becomes the immutable
        // empty Map.of().
        Map<String, String> additionalPathVariables = getAdditionalPathVariables(clusterCommandExecution);
        ScanResultUploadQuery query = ScanResultUploadQuery.builder()
                .executionId(clusterCommandExecution.getId())
                .managedClusterId(clusterCommandExecution.getManagedClusterId())
                .commandType(clusterCommandExecution.getCommandType())
                .dataPath(dataPath)
                .clusterScanDir(clusterScanDir)
                .reportDir(reportDir)
                .additionalPathVariables(Optional.ofNullable(additionalPathVariables).orElse(Map.of()))
                .build();
        // The execution id, cluster, command type and directories together let uploadResult locate
        // and attribute the scan output.
        uploadResult(query);
    }

    @Override
    public ScanRoleType getType() {
        return ScanRoleType.HIVE_SRE;
    }
}
