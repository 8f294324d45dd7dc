/*
 * Imports scan report CSV files into the database by running one SQL script per CSV file. The
 * constructor picks a JDBC or H2 script executor from the active profile. importResult resolves
 * the report directory under am2cmRootDir, lists the matching CSV files, fills a variable map for
 * each file and passes it to runDbScript. runDbScript loads the script from the classpath,
 * replaces its ${...} placeholders and runs it. The script name is built from the report name and
 * getDbType, so a resource with that name must exist under db/. Progress and skipped reports are
 * written to the execution log as it goes.
 */
package com.wellerix.migration.cma.commons.scan;

import com.wellerix.migration.cma.commons.db.DbScriptExecutor;
import com.wellerix.migration.cma.commons.db.DbScriptExecutorH2;
import com.wellerix.migration.cma.commons.db.DbScriptExecutorJdbc;
import com.wellerix.migration.cma.commons.domain.sources.SourceCommandExecution;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.security.ProfileManager;
import com.wellerix.migration.cma.commons.sources.executions.SourceCommandExecutionProvider;
import com.wellerix.migration.cma.commons.utils.PathUtils;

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

    protected static final Logger LOGGER = LoggerFactory.getLogger(ClusterScanResultImporter.class);
    public static final String DB_SCRIPT_PATH = "db";

    /**
     * Filled with the report name and the database type; for example report "tables" with Postgres
     * active gives process-scan-report-tables-postgres.sql.
     */
    private static final String DB_SCRIPT_TEMPLATE = "process-scan-report-%s-%s.sql";

    private final ProfileManager profileManager;
    protected final SourceCommandExecutionProvider sourceCommandExecutionProvider;
    /**
     * Chosen once in the constructor from isActivePostgres, the same test getDbType uses, so the
     * script dialect and the executor always match.
     */
    final DbScriptExecutor dbScriptExecutor;

    /**
     * Field injection happens after the constructor runs, so this is null inside the constructor;
     * only importResult reads it.
     */
    @Value("${AM2CM_ROOT}")
    protected String am2cmRootDir;

    public ClusterScanResultImporter(
        DataSource dataSource,
        ProfileManager profileManager,
        SourceCommandExecutionProvider sourceCommandExecutionProvider
    ) {
        this.profileManager = profileManager;
        this.sourceCommandExecutionProvider = sourceCommandExecutionProvider;
        dbScriptExecutor = getDbScriptExecutor(dataSource, profileManager);
    }

    /**
     * An active Postgres profile gives the JDBC executor; any other setup falls back to H2.
     */
    private DbScriptExecutor getDbScriptExecutor(DataSource dataSource, ProfileManager profileManager){
        if(profileManager.isActivePostgres()){
            return new DbScriptExecutorJdbc(dataSource);
        }
        return new DbScriptExecutorH2(dataSource);
    }

    /**
     * The source id is dereferenced, so it must be non-null; the execution id is turned into text
     * with String.valueOf.
     */
    protected Map<String, String> getAdditionalPathVariables(SourceCommandExecution sourceCommandExecution) {
        return Map.of(
            PathUtils.PathVariables.SOURCE_ID.name, sourceCommandExecution.getSourceId().toString(),
            PathUtils.PathVariables.SOURCE_COMMAND_EXECUTION_ID.name, String.valueOf(sourceCommandExecution.getId()));
    }

    public void importResult(ClusterScanResultImportQuery request) {

        try {
            sourceCommandExecutionProvider.appendLogContents(request.getExecutionId(), String.format(
                    "SERVER ACTION [Importing %s report!]\n",
                    request.getReportName()), "");

            String dbScriptTemplate = getProcessScanReportDbScriptTemplate(request.getReportName());
            // Placeholders are substituted after the data path, scan dir and report dir are
            // joined, so any of the three parts may contain path variables.
            StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(am2cmRootDir, request.getAdditionalPathVariables());
            String csvDir = pathVariableSubstitutor.replace(
                    Paths.get(request.getDataPath(), request.getClusterScanDir(), request.getReportDir()).toString());
            Path csvDirPath = Path.of(csvDir);
            
            // A missing report directory is not treated as an error: the warning goes to the
            // logger and the execution log, and no script runs.
            if (!Files.exists(csvDirPath)) {
                LOGGER.info("Skip importing {} report! Missing directory: {}", request.getReportName(), csvDirPath);

                sourceCommandExecutionProvider.appendLogContents(request.getExecutionId(), String.format(
                        "WARN: Skip importing %s report! Missing directory: %s\n",
                        request.getReportName(), csvDirPath), "");

                return;
            }

            try (Stream<Path> csvFileStream = Files.list(csvDirPath)) {
                // The map is copied into a HashMap because it is changed later; a null custom map
                // counts as empty, and the four built-in entries overwrite custom keys of the same
                // name. Map.of rejects null values, so the ids and source type must all be set.
                Map<String, Object> dbScriptVariables = new HashMap<>(Optional.ofNullable(request.getCustomDbScriptVariables())
                        .orElse(Collections.emptyMap()));

                dbScriptVariables.putAll(Map.of(
                        "sourceServerId", request.getSourceId().getSourceServerId(),
                        "clusterName", request.getSourceId().getSourceClusterId(),
                        "clusterScanExecutionId", request.getExecutionId(),
                        "sourceTypeId", request.getSourceTypeId())
                );

                // Files.list does not descend into subdirectories, and its order is not fixed, so
                // files are not imported in a guaranteed order. The extension must be exactly
                // lowercase "csv", so DATA.CSV is skipped. A set reportFileName must appear
                // somewhere in the full path, which can include directory names.
                List<Path> csvFiles = csvFileStream
                        .filter(path -> Objects.equals(FilenameUtils.getExtension(path.toString()), "csv"))
                        .filter(path -> request.getReportFileName() == null || StringUtils.contains(path.toString(), request.getReportFileName()))
                        .collect(Collectors.toList());

                for(Path csvFilePath : csvFiles) {
                    sourceCommandExecutionProvider.appendLogContents(
                            request.getExecutionId(),
                            "Importing %s file..".formatted(csvFilePath),
                            "");

                    // The same map is reused for every file; these two keys are overwritten each
                    // pass, and the uuid gets its dashes replaced with underscores.
                    dbScriptVariables.putAll(Map.of(
                            "path_to_csv_file", csvFilePath,
                            "uuid", UUID.randomUUID().toString().replaceAll("-", "_")
                    ));

                    // A missing script fails on the first file. A SQL error on a later file stops
                    // the loop, and files imported before it are not undone here.
                    runDbScript(dbScriptTemplate, dbScriptVariables);

                    sourceCommandExecutionProvider.appendLogContents(
                        request.getExecutionId(), "..Done!\n", "");
                }

            }
        } catch (DbScriptNotFoundException e) {
            // Logged and then rethrown as it is, so it is not wrapped into ApiException like the
            // checked errors below.
            LOGGER.warn(e.getMessage());
            throw e;
        } catch (SQLException | IOException e) {
            throw new ApiException("An error occurred while performing the scan result", e);
        }
    }

    /**
     * Reads and substitutes the script again for each call, so each CSV file gets its own path and
     * uuid. A ${name} placeholder with no matching variable is left as written. A Path value is
     * inserted through its string form.
     */
    protected void runDbScript(String dbScriptTemplate, Map<String, Object> dbScriptVariables) throws IOException, SQLException {

        try (InputStream dbScriptStream = ClusterScanResultImporter.class.getClassLoader()
                .getResourceAsStream(dbScriptTemplate))
        {
            if(dbScriptStream == null){
                throw new DbScriptNotFoundException(
                        "Missing db script on path %s ".formatted(dbScriptTemplate));
            }
            StringSubstitutor substitutor = new StringSubstitutor(dbScriptVariables);

            String dbScript = substitutor.replace(new String(dbScriptStream.readAllBytes(), StandardCharsets.UTF_8));

            dbScriptExecutor.runScript(dbScript);
        }

    }

    protected String getProcessScanReportDbScriptTemplate(String reportName) {
        return getDbScriptTemplate(DB_SCRIPT_TEMPLATE.formatted(
                reportName, getDbType()));
    }

    /**
     * Joins the parts with "/" because class-loader resource names use forward slashes on every
     * platform.
     */
    protected String getDbScriptTemplate(String dbScriptName) {
        return DB_SCRIPT_PATH + "/" + dbScriptName;
    }

    protected String getDbType() {
        if(profileManager.isActivePostgres()){
            return "postgres";
        }
        return "h2";
    }
}
