/*
 * Imports Hive table scan CSV reports into the database once a cluster command execution finishes.
 * The report directory is built from the source data path, the scanner directory and the discovery
 * report directory, with the execution's path variables substituted. Header lines of matching
 * hive_ms.csv files are rewritten first, and then an import query is handed to the inherited
 * importResult. Both the scan-importer entry point and the post-action server-action entry point
 * run this same sequence inside a transaction.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.hive;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.scan.ScanRoleType;
import com.wellerix.migration.cma.master.commons.scan.ClusterScanResultImportQuery;
import com.wellerix.migration.cma.master.commons.scan.ClusterScanResultImporter;
import com.wellerix.migration.cma.master.commons.scan.ScanProperties;
import com.wellerix.migration.cma.master.commons.security.ProfileManager;
import com.wellerix.migration.cma.master.commons.server_actions.ClusterCommandServerAction;
import com.wellerix.migration.cma.master.commons.server_actions.ServerActionType;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionService;
import com.wellerix.migration.cma.master.core.sources.scan.SourceClusterScanResultImporter;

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
public class HiveTableScanResultImporter extends ClusterScanResultImporter
        implements SourceClusterScanResultImporter, ClusterCommandServerAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(HiveTableScanResultImporter.class);

    private final String reportName;

    private final String reportDir;

    private final String dataPath;

    private final String clusterScanDir;

    /**
     * Configuration is read once here. reportDir joins the discovery path with the Hive report
     * directory, so "disc" and "hive" become "disc/hive" on Unix.
     */
    public HiveTableScanResultImporter(ApplicationProperties applicationProperties, ScanProperties scanProperties,
                                       DataSource dataSource, ProfileManager profileManager,
                                       ClusterCommandExecutionService clusterCommandExecutionService) {
        super(dataSource, profileManager, clusterCommandExecutionService);
        var cdhDiscovery = scanProperties.getCdhDiscovery();
        this.reportName = cdhDiscovery.getHiveReportName();
        this.reportDir = Path.of(cdhDiscovery.getPath(), cdhDiscovery.getHiveReportDir()).toString();
        this.clusterScanDir = scanProperties.getClusterScanner().getPath();
        this.dataPath = applicationProperties.getAnsible().getSourceData().getPath();
    }

    @Override
    @Transactional
    public void importResult(ClusterCommandExecution clusterCommandExecution) {
        importResultInternal(clusterCommandExecution);
    }

    /**
     * The header rewrite must run before importResult so the import reads the renamed column. The
     * query carries the unsubstituted path parts plus the variables, leaving substitution to the
     * inherited import code.
     */
    private void importResultInternal(ClusterCommandExecution clusterCommandExecution) {
        Map<String, String> additionalPathVariables = getAdditionalPathVariables(clusterCommandExecution);
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(cmaHomeDir, additionalPathVariables);

        String reportP = pathVariableSubstitutor.replace(Path.of(dataPath, clusterScanDir, reportDir).toString());
        modifyCsvHeader(reportP);

        var query = ClusterScanResultImportQuery.builder()
                .managedClusterId(clusterCommandExecution.getManagedClusterId())
                .clusterTypeId(clusterCommandExecution.getClusterTypeId())
                .executionId(clusterCommandExecution.getId())
                .dataPath(this.dataPath)
                .clusterScanDir(this.clusterScanDir)
                .reportDir(this.reportDir)
                .reportName(this.reportName)
                .additionalPathVariables(additionalPathVariables)
                .build();

        importResult(query);
    }

    @Override
    public String getReportDirPath(ClusterCommandExecution clusterCommandExecution) {
        // Delegates to the inherited getCsvDir with the same three path parts and this execution's
        // path variables.
        return getCsvDir(this.dataPath, this.clusterScanDir, this.reportDir,
                getAdditionalPathVariables(clusterCommandExecution));
    }


    @Override
    public ScanRoleType getType() {
        return ScanRoleType.HIVE_TABLE;
    }

    /**
     * POST_ACTION schedules performServerAction to run after the command execution.
     */
    public ServerActionType getServerActionType() {
        return ServerActionType.POST_ACTION;
    }

    @Override
    @Transactional
    public void performServerAction(ClusterCommandExecution clusterCommandExecution) {
        importResultInternal(clusterCommandExecution);
    }

    // Renames the leading DB_NAME header column of the Hive metastore CSV reports to NAME.
    private void modifyCsvHeader(String dir) {
        // Declared outside the loop so the finally block can close the last opened pair if an
        // exception interrupts the loop.
        BufferedReader br = null;
        BufferedWriter bw = null;
        // Files.list is not recursive. If the directory is missing, the IOException is caught
        // below and the import still goes ahead.
        try (Stream<Path> csvFileStream = Files.list(Path.of(dir))) {
            // Matches "hive_ms.csv" anywhere in the full path, so "db1_hive_ms.csv" is selected
            // too.
            var csvFiles = csvFileStream.filter(path -> StringUtils.contains(path.toString(), "hive_ms.csv")).toList();
            for (Path csvFile : csvFiles) {
                File csv = csvFile.toFile();
                // The relative name resolves against the JVM working directory, and each matching
                // CSV reuses this same temporary file.
                File newFile = new File("modified_hive_ms.csv");
                br = new BufferedReader(new FileReader(csv));
                bw = new BufferedWriter(new FileWriter(newFile));
                String header = br.readLine();
                // Only a header starting with DB_NAME is changed, and only its first occurrence,
                // so "DB_NAME,TBL_NAME" becomes "NAME,TBL_NAME".
                if (StringUtils.isNotEmpty(header) && header.startsWith("DB_NAME")) {
                    header = header.replaceFirst("DB_NAME", "NAME");
                    bw.write(header + "\n");

                    String content;
                    // readLine strips line terminators and each line is rewritten with "\n", so
                    // CRLF endings become LF and a final newline is always present.
                    while ((content = br.readLine()) != null) {
                        bw.write(content + "\n");
                    }

                    // Closing before the move flushes the buffered writer and releases both file
                    // handles, so the moved file is complete.
                    br.close();
                    bw.close();
                    Files.move(newFile.toPath(), csv.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } else {
                    // The original CSV is left unchanged when the header is empty, missing or does
                    // not start with DB_NAME.
                    br.close();
                    bw.close();
                }
            }
        } catch (IOException e) {
            // Errors are only logged, not rethrown, so the import continues with whatever files
            // were already rewritten.
            LOGGER.error("Error during the csv import", e);
        } finally {
            // Closing an already closed BufferedReader or BufferedWriter has no effect, so closing
            // again here is harmless after the in-loop closes.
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
