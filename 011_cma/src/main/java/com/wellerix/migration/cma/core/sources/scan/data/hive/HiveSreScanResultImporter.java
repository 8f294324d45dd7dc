/*
 * Imports the results of a Hive SRE scan for one source command execution. For every SRE
 * definition it hands a report query to the inherited ClusterScanResultImporter. It then runs a
 * database-specific SQL script that updates Hive tables with SRE codes, and finally stores each
 * report's Markdown description through HiveSreDescriptionService. All steps run in that order
 * inside one transaction, and performServerAction exposes the same work as a server action.
 */
package com.wellerix.migration.cma.core.sources.scan.data.hive;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.commons.domain.scan.data.HiveSreDef;
import com.wellerix.migration.cma.commons.domain.sources.SourceCommandExecution;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.scan.ClusterScanResultImportQuery;
import com.wellerix.migration.cma.commons.scan.ClusterScanResultImporter;
import com.wellerix.migration.cma.commons.scan.ScanProperties;
import com.wellerix.migration.cma.commons.security.ProfileManager;
import com.wellerix.migration.cma.commons.server_actions.ServerActionType;
import com.wellerix.migration.cma.commons.server_actions.SourceServerAction;
import com.wellerix.migration.cma.commons.utils.PathUtils;
import com.wellerix.migration.cma.core.sources.executions.SourceCommandExecutionService;
import com.wellerix.migration.cma.core.sources.scan.SourceClusterScanResultImporter;

import java.io.IOException;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.text.StringSubstitutor;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.sql.init.dependency.DependsOnDatabaseInitialization;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@DependsOnDatabaseInitialization
public class HiveSreScanResultImporter extends ClusterScanResultImporter implements SourceClusterScanResultImporter, SourceServerAction {

    private final HiveSreDefService hiveSreDefService;
    private final HiveSreDescriptionService hiveSreDescriptionService;

    /**
     * Report directory of the Hive SRE scan, used both in each import query and to find the
     * description files.
     */
    private final String reportDir;

    /**
     * Filled by field injection after the constructor has run, so it is read only later, in
     * importResult.
     */
    @Value("${AM2CM_ROOT}")
    private String am2cmRootDir;
    private final String dataPath;
    private final String clusterScanDir;


    public HiveSreScanResultImporter(
            ApplicationProperties applicationProperties,
            ScanProperties scanProperties,
            DataSource dataSource,
            ProfileManager profileManager,
            HiveSreDefService hiveSreDefService,
            HiveSreDescriptionService hiveSreDescriptionService, SourceCommandExecutionService sourceCommandExecutionService) {
        super(dataSource, profileManager, sourceCommandExecutionService);
        this.hiveSreDefService = hiveSreDefService;
        this.hiveSreDescriptionService = hiveSreDescriptionService;
        final var hiveSre = scanProperties.getHiveSre();
        this.reportDir = Path.of(hiveSre.getPath()).toString();
        this.clusterScanDir = scanProperties.getClusterScanner().getPath();
        this.dataPath = applicationProperties.getAnsible().getSourceData().getPath();
    }

    @Override
    @Transactional
    public void importResult(SourceCommandExecution sourceCommandExecution) {
        // The source id and execution id become path variables, shared by every per-report import
        // and by the description folder lookup below.
        Map<String, String> additionalPathVariables = Map.of(
                PathUtils.PathVariables.SOURCE_ID.name, sourceCommandExecution.getSourceId().toString(),
                PathUtils.PathVariables.SOURCE_COMMAND_EXECUTION_ID.name, String.valueOf(sourceCommandExecution.getId())
        );
        List<HiveSreDef> hiveSreDefs = hiveSreDefService.getHiveSreDefs();
        for (HiveSreDef hiveSreDef : hiveSreDefs) {
            String reportName = hiveSreDef.getReportName();
            String reportFileName = hiveSreDef.getReportFileName();

            // Builds one query per definition. Report name and file name select the report, and
            // the code goes in as a custom DB script variable; Map.of throws NullPointerException
            // if the code is null.
            ClusterScanResultImportQuery query = ClusterScanResultImportQuery.builder()
                    .sourceId(sourceCommandExecution.getSourceId())
                    .sourceTypeId(sourceCommandExecution.getSourceTypeId())
                    .executionId(sourceCommandExecution.getId())
                    .dataPath(dataPath)
                    .clusterScanDir(clusterScanDir)
                    .reportDir(reportDir)
                    .reportName(reportName)
                    .reportFileName(reportFileName)
                    .customDbScriptVariables(Map.of("sreCode", hiveSreDef.getSreCode()))
                    .additionalPathVariables(additionalPathVariables)
                    .build();
            // Reports are imported one at a time. An exception from any of them leaves the loop
            // and rolls back the transaction.
            super.importResult(query);
        }

        // The script name ends with the database type, so a type t selects
        // update_hive_table_with_sre_codes-t.sql. It runs only after all per-report imports.
        final String dbScriptTemplate = getDbScriptTemplate("update_hive_table_with_sre_codes-%s.sql".formatted(getDbType()));
        try {
            runDbScript(dbScriptTemplate, Map.of("clusterScanExecutionId", sourceCommandExecution.getId()));
        } catch (IOException | SQLException e) {
            // Checked IO and SQL failures are wrapped in the unchecked ApiException, which rolls
            // back the transaction and skips the description import.
            throw new ApiException("An error occurred while updating the hive tables with the sre codes!", e);
        }

        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(am2cmRootDir, additionalPathVariables);
        // The description folder is dataPath, clusterScanDir and reportDir joined, then
        // path-variable substituted; for example, a, b and c give a/b/c before substitution.
        String reportFolder = pathVariableSubstitutor.replace(Path.of(dataPath, clusterScanDir, reportDir).toString());
        // Reuses the definition list fetched at the start, so descriptions are matched to the
        // reports just imported.
        hiveSreDescriptionService.importDescriptions(hiveSreDefs, reportFolder, sourceCommandExecution.getSourceId());
    }

    @Override
    public ServerActionType getServerActionType() {
        return ServerActionType.POST_ACTION;
    }

    @Override
    @Transactional
    public void performServerAction(SourceCommandExecution sourceCommandExecution) {
        // Calling importResult on this bypasses the Spring proxy, so this method's own
        // @Transactional supplies the transaction.
        importResult(sourceCommandExecution);
    }
}
