/*
 * Imports the results of a Hive SRE scan for one cluster command execution. For each SRE
 * definition it builds an import query for that definition's report file and runs the inherited
 * import. It then runs a database-specific SQL script, keyed by the execution id, that updates the
 * hive tables with SRE codes, and finally imports the descriptions from the resolved report
 * folder. The importer entry point and the post-action server action both run the same internal
 * method, each inside a transaction. Report paths join three configured segments: the source data
 * path, the cluster scanner directory and the SRE report directory.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.hive;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.scan.ScanRoleType;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveSreDef;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.scan.ClusterScanResultImportQuery;
import com.wellerix.migration.cma.master.commons.scan.ClusterScanResultImporter;
import com.wellerix.migration.cma.master.commons.scan.ScanProperties;
import com.wellerix.migration.cma.master.commons.security.ProfileManager;
import com.wellerix.migration.cma.master.commons.server_actions.ClusterCommandServerAction;
import com.wellerix.migration.cma.master.commons.server_actions.ServerActionType;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionService;
import com.wellerix.migration.cma.master.core.sources.scan.SourceClusterScanResultImporter;

import java.io.IOException;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.text.StringSubstitutor;
import org.springframework.boot.sql.init.dependency.DependsOnDatabaseInitialization;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@DependsOnDatabaseInitialization
public class HiveSreScanResultImporter extends ClusterScanResultImporter implements SourceClusterScanResultImporter, ClusterCommandServerAction {

    private final HiveSreDefService hiveSreDefService;
    private final HiveSreDescriptionService hiveSreDescriptionService;
    private final String reportDir;
    private final String dataPath;
    private final String clusterScanDir;

    public HiveSreScanResultImporter(ApplicationProperties applicationProperties,
                                     ScanProperties scanProperties,
                                     DataSource dataSource,
                                     ProfileManager profileManager,
                                     HiveSreDefService hiveSreDefService,
                                     HiveSreDescriptionService hiveSreDescriptionService,
                                     ClusterCommandExecutionService clusterCommandExecutionService) {
        super(dataSource, profileManager, clusterCommandExecutionService);
        this.hiveSreDefService = hiveSreDefService;
        this.hiveSreDescriptionService = hiveSreDescriptionService;
        final ScanProperties.HiveSreProperties hiveSre = scanProperties.getHiveSre();
        // Path.of normalises the configured value before it is stored, so a value such as
        // "sre//out/" is kept as "sre/out" on Unix.
        this.reportDir = Path.of(hiveSre.getPath()).toString();
        this.clusterScanDir = scanProperties.getClusterScanner().getPath();
        // The joined path of dataPath, clusterScanDir and reportDir may contain placeholders that
        // are resolved separately for each execution.
        this.dataPath = applicationProperties.getAnsible().getSourceData().getPath();
    }

    @Override
    @Transactional
    public void importResult(ClusterCommandExecution clusterCommandExecution) {
        importResultInternal(clusterCommandExecution);
    }

    private void importResultInternal(ClusterCommandExecution clusterCommandExecution) {
        // Computed once, so every query and the description folder resolve placeholders in the
        // same way and point at the same directory.
        final Map<String, String> additionalPathVariables = getAdditionalPathVariables(clusterCommandExecution);
        final List<HiveSreDef> hiveSreDefs = hiveSreDefService.getHiveSreDefs();
        // An empty definition list imports no reports, but the SRE code script and the description
        // import below still run.
        for (HiveSreDef hiveSreDef : hiveSreDefs) {
            final String reportName = hiveSreDef.getReportName();
            final String reportFileName = hiveSreDef.getReportFileName();
            final ClusterScanResultImportQuery query = ClusterScanResultImportQuery.builder()
                    .managedClusterId(clusterCommandExecution.getManagedClusterId())
                    .clusterTypeId(clusterCommandExecution.getClusterTypeId())
                    .executionId(clusterCommandExecution.getId())
                    .dataPath(dataPath)
                    .clusterScanDir(clusterScanDir)
                    .reportDir(reportDir)
                    .reportName(reportName)
                    .reportFileName(reportFileName)
                    .customDbScriptVariables(Map.of("sreCode", hiveSreDef.getSreCode()))
                    .additionalPathVariables(additionalPathVariables)
                    .build();
            importResult(query);
        }
        // The script name depends on the database type; for example, a type of "postgres" selects
        // "update_hive_table_with_sre_codes-postgres.sql".
        final String dbScriptTemplate = getDbScriptTemplate("update_hive_table_with_sre_codes-%s.sql".formatted(getDbType()));
        try {
            // Runs after the loop so that the update sees the rows from every report; the
            // execution id limits it to this scan's data.
            runDbScript(dbScriptTemplate, Map.of("clusterScanExecutionId", clusterCommandExecution.getId()));
        } catch (IOException | SQLException e) {
            // The checked failures are wrapped in ApiException, which must be unchecked because
            // this method declares no exceptions, so the surrounding Spring transaction rolls back
            // by default.
            throw new ApiException("An error occurred while updating the hive tables with the sre codes!", e);
        }
        // import the hive sre descriptions
        final StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(cmaHomeDir,
                additionalPathVariables);
        // cmaHomeDir, the inherited home directory, and the execution's variables replace the
        // placeholders to give the real folder the descriptions are read from.
        final String reportFolder = pathVariableSubstitutor.replace(Path.of(this.dataPath,
                this.clusterScanDir, this.reportDir).toString());
        hiveSreDescriptionService.importDescriptions(hiveSreDefs, reportFolder, clusterCommandExecution.getManagedClusterId());
    }

    @Override
    public String getReportDirPath(final ClusterCommandExecution clusterCommandExecution) {
        // Uses the same three path segments as the import, so the path it reports matches the
        // folder the import reads.
        return getCsvDir(dataPath, clusterScanDir, reportDir, getAdditionalPathVariables(clusterCommandExecution));
    }

    @Override
    public ScanRoleType getType() {
        return ScanRoleType.HIVE_SRE;
    }

    @Override
    public ServerActionType getServerActionType() {
        // Marks this action to run after the command, when the scan's report files should already
        // be present.
        return ServerActionType.POST_ACTION;
    }

    @Override
    @Transactional
    public void performServerAction(ClusterCommandExecution clusterCommandExecution) {
        importResultInternal(clusterCommandExecution);
    }
}
