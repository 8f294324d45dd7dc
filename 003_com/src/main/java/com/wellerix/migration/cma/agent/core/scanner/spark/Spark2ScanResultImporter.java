/*
 * Builds the upload request for a Spark 2 application scan result and hands it to the inherited
 * upload logic. The constructor reads three directory paths once from the scan and application
 * properties and keeps them in final fields. importResult joins those fixed paths to the
 * identifiers of one cluster command execution and to any extra path variables the base class
 * finds for it. getType reports SPARK2_APP, which ties this importer to that scan role.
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
public class Spark2ScanResultImporter extends BaseScanResultImporter {

    private final String reportDir;
    private final String dataPath;
    private final String clusterScanDir;
    public Spark2ScanResultImporter(ScanResultMasterClient scanResultMasterClient,
      ClusterCommandExecutionProvider clusterCommandExecutionProvider,
      ApplicationProperties applicationProperties,
      ScanProperties scanProperties) {
        super(scanResultMasterClient, clusterCommandExecutionProvider);
        // The Spark migration settings are read only for the Spark 2 report directory; the Spark 3
        // importer reads the Spark 3 directory from the same group.
        ScanProperties.SparkMigrationProperties sparkMigrationProperties = scanProperties.getSparkMigration();
        this.reportDir = sparkMigrationProperties.getSpark2ReportDir();
        this.clusterScanDir = scanProperties.getClusterScanner().getPath();
        this.dataPath = applicationProperties.getAnsible().getSourceData().getPath();
    }

    @Override
    public void importResult(ClusterCommandExecution clusterCommandExecution) {
        Map<String, String> additionalPathVariables = getAdditionalPathVariables(clusterCommandExecution);
    // The fixed paths are the same on every call, and only the execution id, managed cluster id,
    // command type and extra variables change with the execution. A null variable map becomes an
    // empty immutable Map.of(), so the query never carries null there.
    ScanResultUploadQuery query = ScanResultUploadQuery.builder()
      .executionId(clusterCommandExecution.getId())
      .managedClusterId(clusterCommandExecution.getManagedClusterId())
      .commandType(clusterCommandExecution.getCommandType())
      .dataPath(dataPath)
      .clusterScanDir(clusterScanDir)
      .reportDir(reportDir)
      .additionalPathVariables(Optional.ofNullable(additionalPathVariables).orElse(Map.of()))
      .build();
        // What gets uploaded and where is decided by the base class from this query.
        uploadResult(query);
    }

    @Override
    public ScanRoleType getType() {
        // This value must differ from the Spark 3 importer's SPARK3_APP so that each scan role
        // maps to one importer.
        return ScanRoleType.SPARK2_APP;
    }
}
