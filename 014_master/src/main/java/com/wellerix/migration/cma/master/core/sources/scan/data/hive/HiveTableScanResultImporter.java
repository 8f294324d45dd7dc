/*
 * Imports the Hive table report from a cluster discovery scan for one execution. It resolves the
 * report directory with the execution's path variables and rewrites each matching CSV so that a
 * leading DB_NAME header column becomes NAME. It then runs the inherited import with a single
 * query for the configured report name. The importer entry point and the post-action server action
 * share this path, each inside a transaction. Failures while rewriting the header are logged and
 * not thrown, so the import still runs on whatever files are present.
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
public class HiveTableScanResultImporter extends ClusterScanResultImporter implements SourceClusterScanResultImporter, ClusterCommandServerAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(HiveTableScanResultImporter.class);
    private final String reportName;
    private final String reportDir;
    private final String dataPath;
    private final String clusterScanDir;

    public HiveTableScanResultImporter(ApplicationProperties applicationProperties,
                                       ScanProperties scanProperties,
                                       DataSource dataSource,
                                       ProfileManager profileManager,
                                       ClusterCommandExecutionService clusterCommandExecutionService) {
        super(dataSource, profileManager, clusterCommandExecutionService);
        final ScanProperties.CdhDiscoveryProperties cdhDiscovery = scanProperties.getCdhDiscovery();
        this.reportName = cdhDiscovery.getHiveReportName();
        // The report directory is the discovery path joined with the hive report subdirectory, and
        // it is normalised by Path.of.
        this.reportDir = Path.of(cdhDiscovery.getPath(), cdhDiscovery.getHiveReportDir()).toString();
        this.clusterScanDir = scanProperties.getClusterScanner().getPath();
        this.dataPath = applicationProperties.getAnsible().getSourceData().getPath();
    }

    @Override
    @Transactional
    public void importResult(ClusterCommandExecution clusterCommandExecution) {
        // The transaction begins here because the private method carries no annotation; the header
        // rewrite runs inside it, but file changes are not rolled back with it.
        importResultInternal(clusterCommandExecution);
    }

    private void importResultInternal(ClusterCommandExecution clusterCommandExecution) {
        final Map<String, String> additionalPathVariables = getAdditionalPathVariables(clusterCommandExecution);
        final StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(cmaHomeDir,
                additionalPathVariables);
        // The placeholders must be resolved before the header rewrite, because it works on real
        // files while the import query receives the unresolved segments and resolves them itself.
        final String reportP = pathVariableSubstitutor.replace(Path.of(dataPath, clusterScanDir, reportDir).toString());
        modifyCsvHeader(reportP); // renames the DB_NAME header column to NAME before the import
        // Unlike the SRE importer, this query sets no report file name and no custom script
        // variables.
        final ClusterScanResultImportQuery query = ClusterScanResultImportQuery.builder()
                .managedClusterId(clusterCommandExecution.getManagedClusterId())
                .clusterTypeId(clusterCommandExecution.getClusterTypeId())
                .executionId(clusterCommandExecution.getId())
                .dataPath(dataPath)
                .clusterScanDir(clusterScanDir)
                .reportDir(reportDir)
                .reportName(reportName)
                .additionalPathVariables(additionalPathVariables)
                .build();
        importResult(query);
    }

    @Override
    public String getReportDirPath(final ClusterCommandExecution clusterCommandExecution) {
        // Uses the same three path segments as the import, so the directory it returns is the one
        // whose CSV headers were rewritten.
        return getCsvDir(dataPath, clusterScanDir, reportDir, getAdditionalPathVariables(clusterCommandExecution));
    }

    @Override
    public ScanRoleType getType() {
        return ScanRoleType.HIVE_TABLE;
    }

    @Override
    public ServerActionType getServerActionType() {
        return ServerActionType.POST_ACTION;
    }

    @Override
    @Transactional
    public void performServerAction(ClusterCommandExecution clusterCommandExecution) {
        importResultInternal(clusterCommandExecution);
    }

    /**
     * Lists only the top level of the directory; each file whose path contains "hive_ms.csv" is
     * copied with a rewritten header into a temporary file and then moved back over the original.
     */
    private void modifyCsvHeader(String dir) {
        // The reader and writer are declared outside the loop so the finally block can close them
        // if an exception stops an iteration partway through.
        BufferedReader br = null;
        BufferedWriter bw = null;
        // A missing or unreadable directory raises an IOException, which is logged below; no CSV
        // is changed and the import still goes ahead.
        try (Stream<Path> csvFileStream = Files.list(Path.of(dir))) {
            // Matching is by substring, so names such as "x_hive_ms.csv" and "hive_ms.csv.bak" are
            // both processed.
            List<Path> csvFiles = csvFileStream.filter(path -> StringUtils.contains(path.toString(), "hive_ms.csv")).toList();
            for (Path csvFilePath : csvFiles) {
                File csv = csvFilePath.toFile();
                // The temporary file has a relative name, so it is created in the process working
                // directory; each FileWriter truncates it, so files processed one after another
                // reuse it.
                File newFile = new File("modified_hive_ms.csv");
                br = new BufferedReader(new FileReader(csv));
                bw = new BufferedWriter(new FileWriter(newFile));
                String header = br.readLine();
                // A header of "DB_NAME,TBL_NAME" becomes "NAME,TBL_NAME"; a header that already
                // starts with NAME is skipped, so running this again leaves the file unchanged.
                boolean rewritten = StringUtils.isNotEmpty(header) && header.startsWith("DB_NAME");
                if (rewritten) {
                    header = header.replaceFirst("DB_NAME", "NAME");
                    // Every line is written with "\n", whatever line ending the original file
                    // used.
                    bw.write(header + "\n");
                    String content;
                    while ((content = br.readLine()) != null)
                        bw.write(content + "\n");
                }
                // Closing here flushes the copy before it is moved, so the moved file is complete.
                br.close();
                bw.close();
                // Moves the copy over the original only when the header was rewritten above.
                // REPLACE_EXISTING allows the existing csv to be overwritten.
                if (rewritten) {
                    Files.move(newFile.toPath(), csv.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            LOGGER.error("Error during the csv import", e);
        } finally {
            // These closes may repeat the ones in the loop; closing an already closed reader or
            // writer has no effect.
            try {
                if (br != null) br.close();
                if (bw != null) bw.close();
            } catch (IOException e) {
                LOGGER.error("Error during the csv import", e);
            }
        }
    }
}
