/*
 * Loads the Hive parser's CSV report for a finished source command execution into the database,
 * then sets the starting checksums of that cluster's Hive SQL files. The constructor reads the
 * report name, directories and file names from configuration once. importResult combines them with
 * the source and execution IDs into a ClusterScanResultImportQuery and hands it to the inherited
 * import logic. As a server action it reports itself as a post action, and performServerAction
 * runs the import followed by the checksum step.
 */
package com.wellerix.migration.cma.core.sources.scan.workload.hive;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.commons.domain.sources.SourceCommandExecution;
import com.wellerix.migration.cma.commons.scan.ClusterScanResultImportQuery;
import com.wellerix.migration.cma.commons.scan.ClusterScanResultImporter;
import com.wellerix.migration.cma.commons.scan.ScanProperties;
import com.wellerix.migration.cma.commons.security.ProfileManager;
import com.wellerix.migration.cma.commons.server_actions.ServerActionType;
import com.wellerix.migration.cma.commons.server_actions.SourceServerAction;
import com.wellerix.migration.cma.commons.utils.PathUtils;
import com.wellerix.migration.cma.core.sources.executions.SourceCommandExecutionService;
import com.wellerix.migration.cma.core.sources.scan.SourceClusterScanResultImporter;
import com.wellerix.migration.cma.core.sources.scan.workload.hive.files.HiveSQLFileService;

import java.nio.file.Path;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.text.StringSubstitutor;
import org.springframework.boot.sql.init.dependency.DependsOnDatabaseInitialization;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Imports the Hive parser scan results of a source cluster and sets the initial checksums of its Hive SQL files.
 */
@Component
@DependsOnDatabaseInitialization
public class HiveParserResultImporter extends ClusterScanResultImporter implements SourceClusterScanResultImporter,
        SourceServerAction {

    private final String reportName;
    private final String reportDir;
    /**
     * Root of the source data tree; each report file is located at
     * dataPath/clusterScanDir/reportDir/fileName.
     */
    private final String dataPath;
    private final String clusterScanDir;
    /**
     * Hive parser settings, kept because the result, mapping and table resource file names are
     * read from them on each import.
     */
    private final ScanProperties.HiveParserProperties hiveParser;
    private final HiveSQLFileService hiveSQLFileService;

    public HiveParserResultImporter(ApplicationProperties applicationProperties,
                                    ScanProperties scanProperties,
                                    DataSource dataSource,
                                    ProfileManager profileManager,
                                    SourceCommandExecutionService sourceCommandExecutionService,
                                    HiveSQLFileService hiveSQLFileService) {
        super(dataSource, profileManager, sourceCommandExecutionService);
        this.hiveParser = scanProperties.getHiveParser();
        this.hiveSQLFileService = hiveSQLFileService;
        this.reportName = hiveParser.getReportName();
        this.reportDir = hiveParser.getPath();
        this.clusterScanDir = scanProperties.getClusterScanner().getPath();
        this.dataPath = applicationProperties.getAnsible().getSourceData().getPath();
    }

    @Override
    public void importResult(SourceCommandExecution sourceCommandExecution) {
        // Map.of rejects null values, and a null source ID already fails on toString;
        // String.valueOf instead turns a null execution ID into the text "null".
        Map<String,String> pathVariables = Map.of(PathUtils.PathVariables.SOURCE_ID.name,
            sourceCommandExecution.getSourceId().toString(),
            PathUtils.PathVariables.SOURCE_COMMAND_EXECUTION_ID.name, String.valueOf(sourceCommandExecution.getId()));
        // Resolves the source and execution placeholders relative to the inherited am2cmRootDir;
        // the same map is also handed to the query as additionalPathVariables.
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(am2cmRootDir, pathVariables);
        // Path.of first joins the four parts with the platform separator, and only then are
        // placeholders in them substituted, giving concrete paths for the mapping CSV and the
        // database table resource file.
        String mappingCsvFile = pathVariableSubstitutor.replace(Path.of(dataPath, clusterScanDir, reportDir,
                hiveParser.getMappingCsvFileName()).toString());
        String hiveDbTableResourceFileName = pathVariableSubstitutor.replace(Path.of(dataPath, clusterScanDir, reportDir,
                hiveParser.getHiveDbTableResourceFileName()).toString());
        // The two resolved paths reach the import's database script as the custom variables
        // path_to_mapping_csv_file and path_to_db_table_file, while the base directories are
        // passed alongside them unresolved.
        ClusterScanResultImportQuery query = ClusterScanResultImportQuery.builder()
            .sourceId(sourceCommandExecution.getSourceId())
            .sourceTypeId(sourceCommandExecution.getSourceTypeId())
            .executionId(sourceCommandExecution.getId())
            .dataPath(dataPath)
            .clusterScanDir(clusterScanDir)
            .reportDir(reportDir)
            .reportName(reportName)
            .additionalPathVariables(pathVariables)
            .reportFileName(hiveParser.getResultCsvFileName())
            .customDbScriptVariables(Map.of("path_to_mapping_csv_file",
                                            mappingCsvFile,
                                            "path_to_db_table_file", hiveDbTableResourceFileName))
            .build();
        this.importResult(query);
    }

    @Override
    public ServerActionType getServerActionType() {
        return ServerActionType.POST_ACTION;
    }

    @Override
    @Transactional
    public void performServerAction(SourceCommandExecution sourceCommandExecution) {
        // The import comes first, then the checksum step keyed by the source's server ID and
        // cluster ID; both run inside this method's transaction.
        importResult(sourceCommandExecution);
        hiveSQLFileService.setInitialChecksum(sourceCommandExecution.getSourceId().getSourceServerId(),
            sourceCommandExecution.getSourceId().getSourceClusterId());
    }
}
