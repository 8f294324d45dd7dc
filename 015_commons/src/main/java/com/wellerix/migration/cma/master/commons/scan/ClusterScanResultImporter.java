/*
 * Imports a cluster scan's CSV reports into the database. For each CSV file it runs a classpath
 * SQL script chosen by report name and active database type. importResult logs progress to the
 * command execution log, resolves the CSV directory through path-variable substitution, filters
 * CSV files, then fills script variables and runs the script for each file. The DbScriptExecutor
 * is picked once in the constructor from the active database type. cmaHomeDir is field-injected by
 * Spring after construction, and getCsvDir depends on it.
 */
package com.wellerix.migration.cma.master.commons.scan;

import com.wellerix.migration.cma.master.commons.commands.ClusterCommandExecutionProvider;
import com.wellerix.migration.cma.master.commons.db.DbScriptExecutor;
import com.wellerix.migration.cma.master.commons.db.DbScriptExecutorH2;
import com.wellerix.migration.cma.master.commons.db.DbScriptExecutorMysql;
import com.wellerix.migration.cma.master.commons.db.DbScriptExecutorPostgres;
import com.wellerix.migration.cma.master.commons.db.SqlUtils;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.security.ProfileManager;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;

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
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import javax.sql.DataSource;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

public abstract class ClusterScanResultImporter {
    protected static final Logger LOGGER = LoggerFactory.getLogger(ClusterScanResultImporter.class);
    public static final String DB_SCRIPT_PATH = "db";
    /**
     * The first slot is the report name and the second the database suffix. Report "users" gives
     * "process-scan-report-users-<suffix>.sql", resolved under "db/".
     */
    private static final String DB_SCRIPT_TEMPLATE = "process-scan-report-%s-%s.sql";

    private final ProfileManager profileManager;
    protected final ClusterCommandExecutionProvider clusterCommandExecutionProvider;
    /**
     * Fixed for the object's lifetime. Every script run goes through this executor.
     */
    final DbScriptExecutor dbScriptExecutor;

    /**
     * Set by Spring after the constructor runs, so it is null during construction.
     */
    @Value("${cma.home}")
    protected String cmaHomeDir;

    protected ClusterScanResultImporter(DataSource dataSource, ProfileManager profileManager, ClusterCommandExecutionProvider clusterCommandExecutionProvider) {
        this.profileManager = profileManager;
        this.clusterCommandExecutionProvider = clusterCommandExecutionProvider;
        this.dbScriptExecutor = getDbScriptExecutor(dataSource, profileManager);
    }

    private DbScriptExecutor getDbScriptExecutor(DataSource dataSource, ProfileManager profileManager) {
        // An exhaustive enum switch expression with no default. A new database type will not
        // compile until a case is added here.
        return switch (profileManager.getActiveDatabaseType()) {
            case POSTGRES -> new DbScriptExecutorPostgres(dataSource);
            case MYSQL -> new DbScriptExecutorMysql(dataSource);
            case H2 -> new DbScriptExecutorH2(dataSource);
        };
    }

    protected Map<String, String> getAdditionalPathVariables(ClusterCommandExecution clusterCommandExecution) {
        // Map.of rejects nulls, so the execution's managed cluster id must be non-null.
        return Map.of(
                PathUtils.PathVariables.SOURCE_ID.value, clusterCommandExecution.getManagedClusterId().toString(),
                PathUtils.PathVariables.SOURCE_COMMAND_EXECUTION_ID.value, String.valueOf(clusterCommandExecution.getId())
        );
    }

    public void importResult(ClusterScanResultImportQuery importQuery) {
        try {
            clusterCommandExecutionProvider.appendLogContents(importQuery.getExecutionId(),
                    String.format("SERVER ACTION [Importing %s report!]%n", importQuery.getReportName()), "");

            String dbScriptTemplate = getProcessScanReportDbScriptTemplate(importQuery.getReportName());
            String csvDir = getCsvDir(importQuery.getDataPath(), importQuery.getClusterScanDir(), importQuery.getReportDir(), importQuery.getAdditionalPathVariables());
            var csvDirPath = Path.of(csvDir);
            // A missing directory is not an error. A warning goes to the execution log and the
            // method returns with nothing imported.
            if (!Files.exists(csvDirPath)) {
                LOGGER.info("Skip importing {} report! Missing directory: {}", importQuery.getReportName(), csvDirPath);
                clusterCommandExecutionProvider.appendLogContents(importQuery.getExecutionId(),
                        String.format("WARN: Skip importing %s report! Missing directory: %s%n", importQuery.getReportName(), csvDirPath), "");
                return;
            }

            // Files.list is non-recursive and gives no ordering. Try-with-resources closes the
            // directory handle.
            try (Stream<Path> csvFileStream = Files.list(csvDirPath)) {
                // The map is a mutable copy, with a null custom map treated as empty.
                Map<String, Object> dbScriptVariables = new HashMap<>(Optional.ofNullable(importQuery.getCustomDbScriptVariables()).orElse(Collections.emptyMap()));
                // These four built-in keys overwrite custom ones of the same name. Map.of rejects
                // null, so each value must be present.
                dbScriptVariables.putAll(Map.of(
                        "serverId", importQuery.getManagedClusterId().getServerId(),
                        "clusterName", importQuery.getManagedClusterId().getClusterId(),
                        "clusterScanExecutionId", importQuery.getExecutionId(),
                        "clusterTypeId", importQuery.getClusterTypeId()
                ));
                // The extension check is case-sensitive, so "a.CSV" is skipped. The report file
                // name is matched against the whole path, directory names included.
                List<Path> csvFiles = csvFileStream.filter(path -> Objects.equals(FilenameUtils.getExtension(path.toString()), "csv"))
                        .filter(path -> importQuery.getReportFileName() == null || StringUtils.contains(path.toString(), importQuery.getReportFileName()))
                        .toList();
                for (Path csvFilePath : csvFiles) {
                    clusterCommandExecutionProvider.appendLogContents(importQuery.getExecutionId(), "Importing %s file..".formatted(csvFilePath), "");
                    // The shared map is reused, so each file overwrites both keys. The UUID's
                    // dashes become underscores, leaving hex digits and underscores.
                    dbScriptVariables.putAll(Map.of(
                            "path_to_csv_file", csvFilePath,
                            "uuid", UUID.randomUUID().toString().replace("-", "_")
                    ));
                    // An exception here stops the loop, so later files are not imported.
                    runDbScript(dbScriptTemplate, dbScriptVariables);
                    clusterCommandExecutionProvider.appendLogContents(importQuery.getExecutionId(), "..Done!\n", "");
                }
            }
        } catch (SQLException | IOException e) {
            // SQL and I/O failures from any step are rethrown as ApiException with the original
            // cause.
            throw new ApiException("An error occurred while performing the scan result", e);
        }
    }

    public String getCsvDir(String dataPath, String clusterScanDir, String reportDir,
                            Map<String, String> additionalPathVariables) {
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(this.cmaHomeDir,
                additionalPathVariables);
        // The segments are joined with the platform separator first. Placeholders in the joined
        // string are then replaced with cmaHomeDir and the additional variables.
        return pathVariableSubstitutor.replace(Paths.get(dataPath, clusterScanDir, reportDir).toString());
    }

    protected void runDbScript(String dbScriptTemplate, Map<String, Object> dbScriptVariables)
            throws IOException, SQLException {
        // Loaded through this class's class loader. The lookup happens only when at least one CSV
        // file is present.
        try (InputStream dbScriptStream = ClusterScanResultImporter.class.getClassLoader().getResourceAsStream(dbScriptTemplate)) {
            if (dbScriptStream == null) {
                throw new DbScriptNotFoundException("Missing db script on path %s ".formatted(dbScriptTemplate));
            }

            // The ${name} syntax is used, and unknown names are left in the text unchanged.
            StringSubstitutor substitutor = new StringSubstitutor(dbScriptVariables);
            // The script is read as UTF-8. Substitution runs before comment removal, so
            // placeholders inside comments are replaced and then dropped.
            String dbScript = SqlUtils.removeComments(
                    substitutor.replace(new String(dbScriptStream.readAllBytes(), StandardCharsets.UTF_8)));
            this.dbScriptExecutor.runScript(dbScript);
        }
    }

    protected String getProcessScanReportDbScriptTemplate(String reportName) {
        return getDbScriptTemplate(DB_SCRIPT_TEMPLATE.formatted(reportName, getDbType()));
    }

    protected String getDbScriptTemplate(String dbScriptName) {
        // Classpath resource names always use "/", whatever the operating system.
        return DB_SCRIPT_PATH + "/" + dbScriptName;
    }

    protected String getDbType() {
        // Supplies the second slot of DB_SCRIPT_TEMPLATE.
        return profileManager.getActiveDatabaseType().getPlatformSuffix();
    }
}
