/*
 * Builds a scan-result upload request for an HBase table scan and passes it to the inherited
 * upload step. The four location strings are read from configuration once, in the constructor, and
 * reused for every execution. Per call, only the execution id, managed cluster id, command type
 * and extra path variables change. getType reports HBASE_TABLE, which links this importer to that
 * scan role.
 */
package com.wellerix.migration.cma.agent.core.scanner.hbase;

import com.wellerix.migration.cma.agent.core.scanner.BaseScanResultImporter;
import com.wellerix.migration.cma.agent.core.scanner.ScanResultMasterClient;
import com.wellerix.migration.cma.agent.core.scanner.ScanResultUploadQuery;
import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.commands.ClusterCommandExecutionProvider;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.scan.ScanRoleType;
import com.wellerix.migration.cma.master.commons.scan.ScanProperties;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import org.springframework.stereotype.Component;
import org.springframework.validation.annotation.Validated;

@Component
@Validated
public class HBaseTableScanResultImporter extends BaseScanResultImporter {
    /**
     * Set once in the constructor from the injected properties and shared by every importResult
     * call.
     */
    private final String reportName;
    private final String reportDir;
    private final String dataPath;
    private final String clusterScanDir;

    public HBaseTableScanResultImporter(ScanResultMasterClient scanResultMasterClient,
                                        ClusterCommandExecutionProvider clusterCommandExecutionProvider,
                                        ApplicationProperties applicationProperties,
                                        ScanProperties scanProperties) {
        super(scanResultMasterClient, clusterCommandExecutionProvider);
        // The report name and report directory come from the HBase scanner settings, while the
        // cluster scan directory comes from the general cluster scanner settings.
        this.reportName = scanProperties.getHBaseScanner().getReportName();
        this.reportDir = scanProperties.getHBaseScanner().getPath();
        this.clusterScanDir = scanProperties.getClusterScanner().getPath();
        this.dataPath = applicationProperties.getAnsible().getSourceData().getPath();
    }

    @Override
    public void importResult(ClusterCommandExecution clusterCommandExecution) {
        // A null result from the inherited lookup becomes an empty map, so the query never carries
        // a null map of path variables.
        Map<String, String> additionalPathVariables = Optional.ofNullable(getAdditionalPathVariables(clusterCommandExecution)).orElse(Collections.emptyMap());
        ScanResultUploadQuery query = ScanResultUploadQuery.builder()
                .executionId(clusterCommandExecution.getId())
                .managedClusterId(clusterCommandExecution.getManagedClusterId())
                .commandType(clusterCommandExecution.getCommandType())
                .dataPath(dataPath)
                .clusterScanDir(clusterScanDir)
                .reportDir(reportDir)
                .reportName(reportName)
                .additionalPathVariables(additionalPathVariables)
                .build();

        // uploadResult is inherited; this class only assembles its input.
        uploadResult(query);
    }

    @Override
    public ScanRoleType getType() {
        return ScanRoleType.HBASE_TABLE;
    }
}
