/*
 * Imports the Hive parser scan report for a managed cluster into the application database, then
 * completes the Hive SQL file records. Both entry points, importResult and performServerAction,
 * run the same internal routine in a transaction. That routine resolves the report and data paths
 * with per-execution path variables and hands a query to the inherited CSV import. It then loads
 * missing file content from disk and has HiveSQLFileService create storage locations and link them
 * to the files. performServerAction also records an initial checksum for files that lack one,
 * after content has been loaded.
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

/**
 * Registered both as a scan result importer for the HIVE_WF role and as a post-action server
 * command, and both routes share one import path.
 */
@Component
@DependsOnDatabaseInitialization
public class HiveParserResultImporter extends ClusterScanResultImporter implements SourceClusterScanResultImporter
      , ClusterCommandServerAction {

   private static final Logger LOGGER =
         LoggerFactory.getLogger(HiveParserResultImporter.class);

   /**
    * Report name and the path parts below come from configuration once, at construction, and stay
    * fixed for the life of the bean.
    */
   private final String reportName;

   /**
    * Relative report directory; it is joined after dataPath and clusterScanDir to form the full
    * report location.
    */
   private final String reportDir;
   private final String dataPath;
   private final String clusterScanDir;
   private final ScanProperties.HiveParserProperties hiveParser;
   private final HiveSQLFileService hiveSQLFileService;
   private final ProfileManager profileManager;

   public HiveParserResultImporter(ApplicationProperties applicationProperties, ScanProperties scanProperties,
                                   DataSource dataSource, ProfileManager profileManager,
                                   ClusterCommandExecutionService clusterCommandExecutionService,
                                   HiveSQLFileService hiveSQLFileService) {
      super(dataSource, profileManager, clusterCommandExecutionService);
      this.profileManager = profileManager;
      this.hiveParser = scanProperties.getHiveParser();
      this.hiveSQLFileService = hiveSQLFileService;
      this.reportName = hiveParser.getReportName();
      this.reportDir = hiveParser.getPath();
      this.clusterScanDir = scanProperties.getClusterScanner().getPath();
      // Data root, which may still hold placeholders; they are resolved per execution by the
      // substitutor built in importResultInternal.
      this.dataPath = applicationProperties.getAnsible().getSourceData().getPath();
   }

   @Override
   @Transactional
   public void importResult(ClusterCommandExecution clusterCommandExecution) {
      importResultInternal(clusterCommandExecution);
   }

   private void importResultInternal(ClusterCommandExecution clusterCommandExecution) {

      // Path variables depend on the execution, so placeholders in the configured paths resolve
      // differently for each cluster run.
      Map<String, String> pathVariables = getAdditionalPathVariables(clusterCommandExecution);
      StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(cmaHomeDir, pathVariables);

      // Joined with the platform separator before substitution, e.g. dataPath "data",
      // clusterScanDir "scan", reportDir "hive" and file "m.csv" give "data/scan/hive/m.csv" on
      // Unix.
      String mappingCsvFile = pathVariableSubstitutor.replace(
            Path.of(dataPath, clusterScanDir, reportDir, hiveParser.getMappingCsvFileName()).toString());
      String hiveDbTableResourceFileName = pathVariableSubstitutor.replace(
            Path.of(dataPath, clusterScanDir, reportDir, hiveParser.getHiveDbTableResourceFileName()).toString());
      // The trailing separator makes the value a directory prefix, e.g. "/data" becomes "/data/"
      // on Unix.
      String dataDirPath = pathVariableSubstitutor.replace(dataPath) + File.separator;

      // The raw, unsubstituted path parts go in together with pathVariables, so the inherited
      // importer resolves them itself. Only the three custom script variables are passed already
      // resolved.
      ClusterScanResultImportQuery query = ClusterScanResultImportQuery.builder()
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
                  "data_path", dataDirPath))
            .build();

      // Steps run in this order inside the transaction. File rows are read back only after the CSV
      // import. Locations are created before the remaining location ids are looked up.
      importResult(query);
      updateHiveSqlFileContentFromDisk(clusterCommandExecution.getManagedClusterId());
      hiveSQLFileService.createLocationsForFilesIfNotExist(clusterCommandExecution.getManagedClusterId());
      hiveSQLFileService.setLocationIdsForFilesIfMissing(clusterCommandExecution.getManagedClusterId());
   }

   /**
    * Reads the content of the Hive SQL files from their working file path and stores it in
    * the application DB. Skipped when the active database is H2.
    */
   private void updateHiveSqlFileContentFromDisk(ManagedClusterPK managedClusterId) {
      // H2 returns at once, so files keep whatever content they already had.
      if (profileManager.getActiveDatabaseType() == DatabaseType.H2) {
         return;
      }

      LOGGER.info("Loading Hive SQL file content from disk");

      List<HiveSQLFile> files = hiveSQLFileService.getHiveSQLFiles(
            managedClusterId.getServerId(), managedClusterId.getClusterId());

      List<HiveSQLFile> modifiedFiles = new ArrayList<>();

      for (HiveSQLFile file : files) {
         // Files with no working path, or with content already stored, are skipped. Repeated
         // imports therefore fill gaps and never overwrite stored content.
         if (file.getWorkingFilePath() != null && file.getContent() == null) {
            try {
               String content = Files.readString(Path.of(file.getWorkingFilePath()), StandardCharsets.UTF_8);
               file.setContent(content);
               modifiedFiles.add(file);
            } catch (IOException e) {
               LOGGER.warn("Could not read file content for HiveSQLFile path={}: {}", file.getPath(),
                  e.getMessage());
            }
         }
      }

      // Only files that gained content are saved, so the list may be empty when nothing changed.
      hiveSQLFileService.saveAll(modifiedFiles);
      LOGGER.info("Loaded content for {} Hive SQL files", modifiedFiles.size());
   }

   @Override
   public String getReportDirPath(ClusterCommandExecution clusterCommandExecution) {
      // Uses the same per-execution path variables as the import, so it points at the directory
      // the import read from.
      return getCsvDir(dataPath, clusterScanDir, reportDir, getAdditionalPathVariables(clusterCommandExecution));
   }

   @Override
   public ScanRoleType getType() {
      return ScanRoleType.HIVE_WF;
   }

   @Override
   public ServerActionType getServerActionType() {
      return ServerActionType.POST_ACTION;
   }

   @Override
   @Transactional
   public void performServerAction(ClusterCommandExecution clusterCommandExecution) {
      // The checksum is computed after the import, because it is taken over the content that the
      // import step just loaded.
      importResultInternal(clusterCommandExecution);
      hiveSQLFileService.setInitialChecksum(clusterCommandExecution.getManagedClusterId().getServerId(),
                                            clusterCommandExecution.getManagedClusterId().getClusterId());
   }

}
