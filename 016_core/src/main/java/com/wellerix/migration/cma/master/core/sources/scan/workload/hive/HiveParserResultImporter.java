/*
 * Imports the Hive parser's result CSV for one cluster command execution into the database, then
 * completes the imported Hive SQL file records. Both entry points, importResult and
 * performServerAction, run importResultInternal inside a transaction; performServerAction also
 * records initial checksums afterwards. importResultInternal resolves file paths with a
 * substitutor built from per-execution variables and passes them to the inherited importResult as
 * custom script variables. After the import it loads missing file content from disk, which is
 * skipped on H2. It then creates missing locations and assigns location ids. These follow-up steps
 * read back the Hive SQL files of the same managed cluster, so they run after the import.
 */
package com.wellerix.migration.cma.master.core.sources.scan.workload.hive;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.db.DatabaseType;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.scan.ScanRoleType;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.HiveSQLFile;
import com.wellerix.migration.cma.master.commons.scan.ClusterScanResultImportQuery;
import com.wellerix.migration.cma.master.commons.scan.ClusterScanResultImporter;
import com.wellerix.migration.cma.master.commons.scan.ScanProperties;
import com.wellerix.migration.cma.master.commons.security.ProfileManager;
import com.wellerix.migration.cma.master.commons.server_actions.ClusterCommandServerAction;
import com.wellerix.migration.cma.master.commons.server_actions.ServerActionType;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionService;
import com.wellerix.migration.cma.master.core.sources.scan.SourceClusterScanResultImporter;
import com.wellerix.migration.cma.master.core.sources.scan.workload.hive.files.HiveSQLFileService;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.sql.init.dependency.DependsOnDatabaseInitialization;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@DependsOnDatabaseInitialization
public class HiveParserResultImporter extends ClusterScanResultImporter implements SourceClusterScanResultImporter,
        ClusterCommandServerAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(HiveParserResultImporter.class);
    /**
     * Fixed at construction from configuration: reportDir is the Hive parser's path,
     * clusterScanDir the cluster scanner's path, and dataPath the source data path; report paths
     * are built as dataPath/clusterScanDir/reportDir.
     */
    private final String reportName;
    private final String reportDir;
    private final String dataPath;
    private final String clusterScanDir;
    private final ScanProperties.HiveParserProperties hiveParser;
    private final HiveSQLFileService hiveSQLFileService;

    /**
     * Kept here, as well as passed to the superclass, so the content loader can check the active
     * database type.
     */
    private final ProfileManager profileManager;

    public HiveParserResultImporter(ApplicationProperties applicationProperties, ScanProperties scanProperties,
                                    DataSource dataSource,
                                    ProfileManager profileManager,
                                    ClusterCommandExecutionService clusterCommandExecutionService,
                                    HiveSQLFileService hiveSQLFileService) {
        super(dataSource, profileManager, clusterCommandExecutionService);
        this.profileManager = profileManager;
        hiveParser = scanProperties.getHiveParser();
        this.hiveSQLFileService = hiveSQLFileService;
        this.reportName = hiveParser.getReportName();
        this.reportDir = hiveParser.getPath();
        this.clusterScanDir = scanProperties.getClusterScanner().getPath();
        this.dataPath = applicationProperties.getAnsible().getSourceData().getPath();
    }

    @Override
    @Transactional
    public void importResult(ClusterCommandExecution clusterCommandExecution) {
        importResultInternal(clusterCommandExecution);
    }

    private void importResultInternal(ClusterCommandExecution clusterCommandExecution) {
        Map<String, String> pathVariables = getAdditionalPathVariables(clusterCommandExecution);
        // The substitutor fills placeholders from cmaHomeDir and from this execution's own path
        // variables, so the same configured paths resolve differently per cluster.
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(cmaHomeDir, pathVariables);
        // With dataPath "d", clusterScanDir "s", reportDir "r" and mapping file "m.csv", Path.of
        // gives "d/s/r/m.csv" on Unix before placeholders are replaced.
        String mappingCsvFile = pathVariableSubstitutor.replace(Path.of(dataPath,
                clusterScanDir, reportDir,
                hiveParser.getMappingCsvFileName()).toString());
        String hiveDbTableResourceFileName = pathVariableSubstitutor.replace(Path.of(dataPath,
                clusterScanDir, reportDir,
                hiveParser.getHiveDbTableResourceFileName()).toString());

        // The platform separator is appended, so "d" becomes "d/" on Unix and the script variable
        // is a directory prefix.
        String dataDirPath = pathVariableSubstitutor.replace(dataPath) + File.separator;

        // The query gets the raw, unsubstituted path parts plus pathVariables, while
        // customDbScriptVariables carry paths that are already resolved.
        ClusterScanResultImportQuery query =
                ClusterScanResultImportQuery.builder()
                        .managedClusterId(clusterCommandExecution.getManagedClusterId())
                        .clusterTypeId(clusterCommandExecution.getClusterTypeId())
                        .executionId(clusterCommandExecution.getId())
                        .dataPath(dataPath)
                        .clusterScanDir(clusterScanDir)
                        .reportDir(reportDir)
                        .reportName(reportName)
                        .additionalPathVariables(pathVariables)
                        .reportFileName(hiveParser.getResultCsvFileName())
                        .customDbScriptVariables(Map.of(
                                "path_to_mapping_csv_file", mappingCsvFile,
                                "path_to_db_table_file", hiveDbTableResourceFileName,
                                "data_path", dataDirPath)
                        )
                        .build();
        // The inherited import must finish before the steps below, because they read the Hive SQL
        // files of this cluster.
        importResult(query);

        // After the import, fill in missing file content from disk; skipped when H2 is the active database
        updateHiveSqlFileContentFromDisk(clusterCommandExecution.getManagedClusterId());

        // Missing locations are created first, and the next call then assigns location ids to
        // files that lack them.
        hiveSQLFileService.createLocationsForFilesIfNotExist(clusterCommandExecution.getManagedClusterId());
        hiveSQLFileService.setLocationIdsForFilesIfMissing(clusterCommandExecution.getManagedClusterId());
    }

    /**
     * On H2 it returns without touching any file. Otherwise it reads only files that have a
     * working path and no content yet, as UTF-8. A read failure is logged and that file is
     * skipped, so one unreadable file does not abort the import. Only files that were read are
     * saved; saveAll still runs when the list is empty, and the log then reports 0.
     */
    private void updateHiveSqlFileContentFromDisk(ManagedClusterPK managedClusterId) {
        if (profileManager.getActiveDatabaseType() == DatabaseType.H2) {
            return;
        }

        LOGGER.info("Loading Hive SQL file content from disk");

        List<HiveSQLFile> files = hiveSQLFileService
                .getHiveSQLFiles(managedClusterId.getServerId(), managedClusterId.getClusterId());

        List<HiveSQLFile> modifiedFiles = new ArrayList<>();
        for (HiveSQLFile file : files) {
            if (file.getWorkingFilePath() != null && file.getContent() == null) {
                try {
                    String content = Files.readString(Path.of(file.getWorkingFilePath()), StandardCharsets.UTF_8);
                    file.setContent(content);
                    modifiedFiles.add(file);
                } catch (IOException e) {
                    LOGGER.warn("Could not read file content for HiveSQLFile path={}: {}", file.getPath(), e.getMessage());
                }
            }
        }
        hiveSQLFileService.saveAll(modifiedFiles);
        LOGGER.info("Loaded content for {} Hive SQL files", modifiedFiles.size());
    }

    @Override
    public String getReportDirPath(ClusterCommandExecution clusterCommandExecution) {
        return getCsvDir(dataPath, clusterScanDir, reportDir,
                getAdditionalPathVariables(clusterCommandExecution));
    }

    @Override
    public ScanRoleType getType() {
        // Registers this importer for the HIVE_WF scan role.
        return ScanRoleType.HIVE_WF;
    }

    public ServerActionType getServerActionType() {
        // Marks this server action as a post action.
        return ServerActionType.POST_ACTION;
    }

    @Override
    @Transactional
    public void performServerAction(ClusterCommandExecution clusterCommandExecution) {
        importResultInternal(clusterCommandExecution);

        hiveSQLFileService.setInitialChecksum(clusterCommandExecution.getManagedClusterId().getServerId(),
                clusterCommandExecution.getManagedClusterId().getClusterId());
    }
}
