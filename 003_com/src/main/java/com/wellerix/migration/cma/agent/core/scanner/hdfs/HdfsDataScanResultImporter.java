/*
 * Builds a scan-result upload request for HDFS data discovery output and passes it to the
 * inherited upload step. The report name and paths are resolved once in the constructor, mostly
 * from the CDH discovery settings, and reused for every execution. Per call, only the execution's
 * ids, command type and extra path variables change. getType reports HDFS_DATA for this importer.
 */
package com.wellerix.migration.cma.agent.core.scanner.hdfs;

import com.wellerix.migration.cma.agent.core.scanner.BaseScanResultImporter;
import com.wellerix.migration.cma.agent.core.scanner.ScanResultMasterClient;
import com.wellerix.migration.cma.agent.core.scanner.ScanResultUploadQuery;
import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.commands.ClusterCommandExecutionProvider;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.scan.ScanRoleType;
import com.wellerix.migration.cma.master.commons.scan.ScanProperties;

import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import org.springframework.stereotype.Component;
import org.springframework.validation.annotation.Validated;

@Component
@Validated
public class HdfsDataScanResultImporter extends BaseScanResultImporter {
    private final String reportName;
    private final String reportDir;
    private final String dataPath;
    private final String clusterScanDir;

    public HdfsDataScanResultImporter(ScanResultMasterClient scanResultMasterClient,
                                      ClusterCommandExecutionProvider clusterCommandExecutionProvider,
                                      ApplicationProperties applicationProperties,
                                      ScanProperties scanProperties) {
        super(scanResultMasterClient, clusterCommandExecutionProvider);

        // The report directory joins two settings. For example, a discovery path of /opt/scan and
        // an HDFS report dir of hdfs give /opt/scan/hdfs, using the platform's separator.
        var cdhDiscovery = scanProperties.getCdhDiscovery();
        this.reportName = cdhDiscovery.getHdfsReportName();
        this.reportDir = Path.of(cdhDiscovery.getPath(), cdhDiscovery.getHdfsReportDir()).toString();
        // The cluster scan directory and data path come from the same settings the HBase importer
        // reads.
        this.clusterScanDir = scanProperties.getClusterScanner().getPath();
        this.dataPath = applicationProperties.getAnsible().getSourceData().getPath();
    }

    @Override
    public void importResult(ClusterCommandExecution clusterCommandExecution) {
        // May be null; the null is replaced by an empty map when the query is built below.
        Map<String, String> additionalPathVariables = getAdditionalPathVariables(clusterCommandExecution);
        ScanResultUploadQuery query = ScanResultUploadQuery.builder()
                .executionId(clusterCommandExecution.getId())
                .managedClusterId(clusterCommandExecution.getManagedClusterId())
                .commandType(clusterCommandExecution.getCommandType())
                .dataPath(dataPath)
                .clusterScanDir(clusterScanDir)
                .reportDir(reportDir)
                .reportName(reportName)
                .additionalPathVariables(Optional.ofNullable(additionalPathVariables).orElse(Collections.emptyMap()))
                .build();

        // uploadResult is inherited; this class only assembles its input.
        uploadResult(query);
    }

    @Override
    public ScanRoleType getType() {
        return ScanRoleType.HDFS_DATA;
    }
}
