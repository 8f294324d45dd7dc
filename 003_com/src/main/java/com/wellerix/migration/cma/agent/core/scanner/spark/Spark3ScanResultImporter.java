/*
 * Builds the upload request for a Spark 3 application scan result in the same way as the Spark 2
 * importer and passes it to the inherited uploadResult. The constructor reads the Spark 3 report
 * directory, the cluster scanner path and the source data path once. importResult adds the given
 * execution's id, managed cluster id, command type and extra path variables. getType ties the
 * importer to SPARK3_APP.
 */
package com.wellerix.migration.cma.agent.core.scanner.spark;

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
public class Spark3ScanResultImporter extends BaseScanResultImporter {

    private final String reportDir;
    private final String dataPath;
    private final String clusterScanDir;
    public Spark3ScanResultImporter(ScanResultMasterClient scanResultMasterClient,
      ClusterCommandExecutionProvider clusterCommandExecutionProvider,
      ApplicationProperties applicationProperties,
      ScanProperties scanProperties) {
        super(scanResultMasterClient, clusterCommandExecutionProvider);
        // This line is the only configuration difference from the Spark 2 importer; both share the
        // cluster scan path and the data path.
        this.reportDir = scanProperties.getSparkMigration().getSpark3ReportDir();
        this.clusterScanDir = scanProperties.getClusterScanner().getPath();
        this.dataPath = applicationProperties.getAnsible().getSourceData().getPath();
    }

    @Override
    public void importResult(ClusterCommandExecution clusterCommandExecution) {
        Map<String, String> additionalPathVariables = getAdditionalPathVariables(clusterCommandExecution);
    // If getAdditionalPathVariables returns null, it is swapped for an empty immutable map, so the
    // builder always gets a non-null map.
    ScanResultUploadQuery query = ScanResultUploadQuery.builder()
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
        // This role type keeps Spark 3 results apart from Spark 2 results, which use SPARK2_APP.
        return ScanRoleType.SPARK3_APP;
    }
}
