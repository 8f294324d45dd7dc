/*
 * Imports the Hive table scan report for one source command execution, either when called directly
 * or when run as a post-execution server action. The directory settings are read once in the
 * constructor and shared by every import. Each import first builds the report directory from those
 * settings, with the source and execution IDs filled in. It then renames a leading DB_NAME header
 * column to NAME in each matching CSV there. Only after that does it hand an import query to the
 * inherited importResult(query).
 */
package com.wellerix.migration.cma.core.sources.scan.data.hive;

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

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.sql.init.dependency.DependsOnDatabaseInitialization;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@DependsOnDatabaseInitialization
public class HiveTableScanResultImporter extends ClusterScanResultImporter implements SourceClusterScanResultImporter,
    SourceServerAction {

  private static final Logger LOGGER = LoggerFactory.getLogger(HiveTableScanResultImporter.class);

  private final String reportName;

  private final String reportDir;

  private final String dataPath;

  private final String clusterScanDir;

  public HiveTableScanResultImporter(ApplicationProperties applicationProperties, ScanProperties scanProperties,
      DataSource dataSource, ProfileManager profileManager, SourceCommandExecutionService sourceCommandExecutionService) {

    super(dataSource, profileManager, sourceCommandExecutionService);

    ScanProperties.CdhDiscoveryProperties cdhDiscovery = scanProperties.getCdhDiscovery();
    reportName = cdhDiscovery.getHiveReportName();
    // The discovery base path and the Hive report subdirectory are joined, so "cdh" and "hive"
    // give "cdh/hive"; the result is still relative to dataPath and clusterScanDir.
    reportDir = Path.of(cdhDiscovery.getPath(), cdhDiscovery.getHiveReportDir()).toString();
    clusterScanDir = scanProperties.getClusterScanner().getPath();
    dataPath = applicationProperties.getAnsible().getSourceData().getPath();
  }

  @Override
  @Transactional
  public void importResult(SourceCommandExecution sourceCommandExecution) {

    // The two IDs are keyed by the PathUtils variable names so the substitutor and the import
    // query resolve the same placeholders; Map.of rejects null values, so the source ID must be
    // set.
    Map<String, String> additionalPathVariables = Map.of(
        PathUtils.PathVariables.SOURCE_ID.name, sourceCommandExecution.getSourceId().toString(),
        PathUtils.PathVariables.SOURCE_COMMAND_EXECUTION_ID.name,
        String.valueOf(sourceCommandExecution.getId())
    );
    StringSubstitutor pathVariableSubstitutor =
        PathUtils.getPathVariableSubstitutor(am2cmRootDir, additionalPathVariables);

    // The same directory is built from dataPath, clusterScanDir and reportDir with the execution's
    // placeholders replaced, giving the concrete folder whose CSV headers are rewritten.
    String reportP =
        pathVariableSubstitutor.replace(Path.of(dataPath, clusterScanDir, reportDir).toString());
    // Runs before the query is built and executed, so the import reads the NAME header rather than
    // DB_NAME.
    modifyCsvHeader(reportP);

    // The query carries the unresolved path parts plus the variables, not reportP, leaving path
    // resolution to the inherited importer.
    ClusterScanResultImportQuery query = ClusterScanResultImportQuery.builder()
        .sourceId(sourceCommandExecution.getSourceId())
        .sourceTypeId(sourceCommandExecution.getSourceTypeId())
        .executionId(sourceCommandExecution.getId())
        .dataPath(dataPath)
        .clusterScanDir(clusterScanDir)
        .reportDir(reportDir)
        .reportName(reportName)
        .additionalPathVariables(additionalPathVariables)
        .build();

    importResult(query);
  }

  @Override
  public ServerActionType getServerActionType() {
    return ServerActionType.POST_ACTION;
  }

  @Override
  @Transactional
  public void performServerAction(SourceCommandExecution sourceCommandExecution) {
    // Both entry points do the same work, so running the post action is identical to calling
    // importResult.
    importResult(sourceCommandExecution);
  }

  /**
   * Failures are logged and swallowed, so a missing directory or unreadable file does not stop the
   * import that follows.
   */
  private void modifyCsvHeader(String dir) {

    BufferedReader br = null;
    BufferedWriter bw = null;
    // Files.list is not recursive, so only files directly in the report directory are checked.
    try (Stream<Path> csvFileStream = Files.list(Path.of(dir))) {
      List<Path> csvFiles = csvFileStream
          .filter(path -> StringUtils.contains(path.toString(), "hive_ms.csv"))
          .collect(Collectors.toList());

      for (Path csvFilePath : csvFiles) {
        File csv = csvFilePath.toFile();
        // The temporary file is relative to the process working directory, and the same name is
        // reused for each matched CSV.
        File newFile = new File("modified_hive_ms.csv");
        br = new BufferedReader(new FileReader(csv));
        bw = new BufferedWriter(new FileWriter(newFile));
        String header = br.readLine();

        // Only files whose first line starts with DB_NAME change: "DB_NAME,TBL_NAME" becomes
        // "NAME,TBL_NAME", and every line is rewritten ending in "\n".
        if (StringUtils.isNotEmpty(header) && header.startsWith("DB_NAME")) {
          header = header.replaceFirst("DB_NAME", "NAME");
          bw.write(header + "\n");

          String content;
          while ((content = br.readLine()) != null) {
            bw.write(content + "\n");
          }

          br.close();
          bw.close();
          // Both streams are closed first so the copy is flushed before it replaces the original
          // file.
          Files.move(newFile.toPath(), csv.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } else {
          // Without a DB_NAME header the original is left as is, but the writer has already
          // created the temporary file.
          br.close();
          bw.close();
        }
      }
    } catch (IOException e) {
      LOGGER.error("Error during the csv import", e);
    } finally {
      // This closes whatever reader and writer were last opened if an exception interrupted the
      // loop; closing an already closed buffered stream has no effect.
      try {
        if (br != null) {
          br.close();
        }
        if (bw != null) {
          bw.close();
        }
      } catch (IOException e) {
        LOGGER.error("Error during the csv import", e);
      }
    }
  }
}
