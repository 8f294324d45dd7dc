/*
 * Loads cluster scan CSV reports into the database by running templated SQL scripts. Subclasses
 * supply a report directory and name and call an importResult overload, and every overload ends in
 * the five-argument version. That version finds the report directory under the Ansible data path
 * and the execution's scan directory and lists its CSV files. For each file it fills the report's
 * script with cluster and file variables and runs it. The Postgres profile flag picks both the SQL
 * dialect in the script name and the executor.
 */
package com.wellerix.migration.cma.plugins.pc.scan;

import com.wellerix.migration.am2cm.server.ApplicationProperties;
import com.wellerix.migration.am2cm.server.transitions.TransitionService;
import com.wellerix.migration.cma.commons.db.DbScriptExecutor;
import com.wellerix.migration.cma.commons.db.DbScriptExecutorH2;
import com.wellerix.migration.cma.commons.db.DbScriptExecutorJdbc;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.security.ProfileManager;
import com.wellerix.migration.cma.commons.utils.PathUtils;
import com.wellerix.migration.cma.plugins.pc.PCProperties;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.sql.DataSource;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

public abstract class ClusterScanResultImporter {

    private static final Logger LOGGER = LoggerFactory.getLogger(ClusterScanResultImporter.class);

    public static final String DB_SCRIPT_PATH = "db";

    /**
     * Filled with the report name and then the database type, so report hdfs on Postgres yields
     * process-scan-report-hdfs-postgres.sql.
     */
    private static final String DB_SCRIPT_TEMPLATE = "process-scan-report-%s-%s.sql";

    protected final ApplicationProperties.AnsibleProperties.AnsibleData ansibleData;
    private final PCProperties.ClusterScannerProperties clusterScanner;
    private final ProfileManager profileManager;
    private final TransitionService transitionService;

    /**
     * Picked in the constructor with the same profile check getDbType uses for script names.
     */
    final DbScriptExecutor dbScriptExecutor;

    /**
     * Spring injects this after construction, so it is still null inside the constructor; it is
     * read only when report paths are built.
     */
    @Value("${AM2CM_ROOT}")
    protected String am2cmRootDir;

    public ClusterScanResultImporter(
            ApplicationProperties applicationProperties,
            PCProperties pcProperties,
            DataSource dataSource,
            ProfileManager profileManager,
            TransitionService transitionService
    ) {
        this.ansibleData = applicationProperties.getAnsible().getData();
        this.clusterScanner = pcProperties.getClusterScanner();
        this.profileManager = profileManager;
        this.transitionService = transitionService;
        this.dbScriptExecutor = getDbScriptExecutor(dataSource, profileManager);
    }

    private DbScriptExecutor getDbScriptExecutor(DataSource dataSource, ProfileManager profileManager) {
        if (profileManager.isActivePostgres()) {
            return new DbScriptExecutorJdbc(dataSource);
        } else {
            return new DbScriptExecutorH2(dataSource);
        }
    }

    public abstract void importResult(ClusterScanExecution clusterScanExecution);

    /**
     * Overloads without a file name import every CSV file in the directory, and those without a
     * variable map pass an empty one.
     */
    public void importResult(
            ClusterScanExecution clusterScanExecution,
            String reportDir,
            String reportName
    ) {
        importResult(clusterScanExecution, reportDir, reportName, Collections.emptyMap());
    }

    public void importResult(
            ClusterScanExecution clusterScanExecution,
            String reportDir,
            String reportName,
            Map<String, Object> customDbScriptVariables
    ) {
        importResult(clusterScanExecution, reportDir, reportName, null, customDbScriptVariables);
    }

    public void importResult(
            ClusterScanExecution clusterScanExecution,
            String reportDir,
            String reportName,
            String reportFileName
    ) {
        importResult(clusterScanExecution, reportDir, reportName, reportFileName, Collections.emptyMap());
    }

    public void importResult(
            ClusterScanExecution clusterScanExecution,
            String reportDir,
            String reportName,
            String reportFileName,
            Map<String, Object> customDbScriptVariables
    ) {
        try {
            Long transitionId = clusterScanExecution.getTransitionId();
            // The transition is looked up first; its source server and cluster ids become script
            // variables for every file.
            SourceClusterPK sourceClusterId = getSourceClusterId(transitionId);

            String dbScriptTemplate = getProcessScanReportDbScriptTemplate(reportName);

            StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(am2cmRootDir, transitionId);
            // The joined path may hold placeholders, which the substitutor fills from the AM2CM
            // root and the transition id before the path is used.
            String csvDir = pathVariableSubstitutor.replace(
                    Paths.get(
                            ansibleData.getPath(),
                            clusterScanExecution.getClusterScanDir(),
                            reportDir
                    ).toString()
            );
            Path csvDirPath = Paths.get(csvDir);

            // A missing directory is not an error: the import logs and returns before any script
            // is loaded or run.
            if (!Files.exists(csvDirPath)) {
                LOGGER.info("Skip importing {} report! Missing directory: {}", reportName, csvDirPath);
                return;
            }

            try (Stream<Path> csvFileStream = Files.list(csvDirPath)) {
                // Custom variables are copied first, so the three fixed keys below overwrite a
                // custom entry of the same name; Map.of rejects null values, so a null id throws
                // NullPointerException here.
                Map<String, Object> dbScriptVariables = new HashMap<>(customDbScriptVariables);
                dbScriptVariables.putAll(
                        Map.of(
                                "sourceServerId", sourceClusterId.getSourceServerId(),
                                "clusterName", sourceClusterId.getClusterId(),
                                "clusterScanExecutionId", clusterScanExecution.getId()
                        )
                );

                // Files.list does not recurse. Only entries whose extension is exactly csv,
                // case-sensitive, are kept. When reportFileName is given, the substring test runs
                // on the whole path string, directory part included.
                List<Path> csvFiles = csvFileStream
                        .filter(path -> Objects.equals(FilenameUtils.getExtension(path.toString()), "csv"))
                        .filter(path -> reportFileName == null || StringUtils.contains(path.toString(), reportFileName))
                        .collect(Collectors.toList());
                // Each CSV file gets its own script run, in the order Files.list returns the
                // files; an exception stops the remaining files.
                for (Path csvFilePath : csvFiles) {
                    // These two keys replace the previous file's values, and the random UUID, with
                    // its dashes turned into underscores, gives each run a fresh token.
                    dbScriptVariables.putAll(
                            Map.of(
                                    "path_to_csv_file", csvFilePath,
                                    "uuid", UUID.randomUUID().toString().replaceAll("-", "_")
                            )
                    );
                    runDbScript(dbScriptTemplate, dbScriptVariables);
                }

            }
        } catch (DbScriptNotFoundException e) {
            // Raised on the first file when the script resource is absent, so no file of that
            // report is imported and the call returns normally.
            LOGGER.warn(e.getMessage());
        } catch (SQLException | IOException e) {
            // Script and file-system failures are wrapped in ApiException and end the import.
            throw new ApiException("An error occurred while performing the scan result", e);
        }
    }

    private SourceClusterPK getSourceClusterId(Long transitionId) {
        Transition transition = transitionService.getTransition(transitionId);
        SourceClusterPK sourceClusterId = SourceClusterPK.builder()
                .sourceServerId(transition.getSourceServerId())
                .clusterId(transition.getSourceClusterId())
                .build();
        return sourceClusterId;
    }

    protected void runDbScript(String dbScriptTemplate, Map<String, Object> dbScriptVariables)
            throws IOException, SQLException {
        try (InputStream dbScriptStream = ClusterScanResultImporter.class.getClassLoader()
            .getResourceAsStream(dbScriptTemplate)) {
            if (dbScriptStream == null) {
                throw new DbScriptNotFoundException(
                        String.format("Missing db script on path %s ", dbScriptTemplate));
            }

            // Replaces each ${name} in the UTF-8 script text with that variable's string value;
            // placeholders with no matching key stay as written.
            StringSubstitutor substitutor = new StringSubstitutor(dbScriptVariables);
            String dbScript = substitutor.replace(new String(dbScriptStream.readAllBytes(), StandardCharsets.UTF_8));
            dbScriptExecutor.runScript(dbScript);
        }
    }

    protected String getProcessScanReportDbScriptTemplate(String reportName) {
        return getDbScriptTemplate(String.format(DB_SCRIPT_TEMPLATE, reportName, getDbType()));
    }

    protected String getDbScriptTemplate(String dbScriptName) {
        // Joins with a forward slash, the separator that class-loader resource names use on every
        // platform.
        return DB_SCRIPT_PATH + "/" + dbScriptName;
    }

    protected String getDbType() {
        // Gives the dialect suffix for script names, postgres or h2, from the same profile flag
        // that picks the executor.
        if (profileManager.isActivePostgres()) {
            return "postgres";
        } else {
            return "h2";
        }
    }

}
