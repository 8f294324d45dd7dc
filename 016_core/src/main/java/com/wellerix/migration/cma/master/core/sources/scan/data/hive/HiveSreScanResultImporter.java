/*
 * Imports Hive SRE scan output for one cluster command execution. For every SRE definition it
 * first loads that definition's report through the base importer. It then runs a database-specific
 * SQL script that tags Hive tables with SRE codes, and finally stores each definition's Markdown
 * description. Report locations are joined from the ansible source data path, the cluster scanner
 * directory and the SRE report directory, with per-execution path variables substituted. The same
 * sequence runs both as a scan result import and as a server action.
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
public class HiveSreScanResultImporter extends ClusterScanResultImporter
        implements SourceClusterScanResultImporter, ClusterCommandServerAction {

    private final HiveSreDefService hiveSreDefService;
    private final HiveSreDescriptionService hiveSreDescriptionService;
    /**
     * Normalised through Path.of, so redundant separators in the configured path are collapsed.
     */
    private final String reportDir;
    private final String dataPath;
    private final String clusterScanDir;

    public HiveSreScanResultImporter(
            final ApplicationProperties applicationProperties,
            final ScanProperties scanProperties,
            final DataSource dataSource,
            final ProfileManager profileManager,
            final HiveSreDefService hiveSreDefService,
            final HiveSreDescriptionService hiveSreDescriptionService,
            final ClusterCommandExecutionService clusterCommandExecutionService) {
        super(dataSource, profileManager, clusterCommandExecutionService);
        this.hiveSreDefService = hiveSreDefService;
        this.hiveSreDescriptionService = hiveSreDescriptionService;
        // All three path parts are read from configuration once, here, and kept for every later
        // import.
        ScanProperties.HiveSreProperties hiveSre = scanProperties.getHiveSre();
        this.reportDir = Path.of(hiveSre.getPath()).toString();
        this.clusterScanDir = scanProperties.getClusterScanner().getPath();
        this.dataPath = applicationProperties.getAnsible().getSourceData().getPath();
    }

    /**
     * Opens the Spring transaction; the private importResultInternal is called directly, so it
     * runs inside it.
     */
    @Transactional
    @Override
    public void importResult(final ClusterCommandExecution clusterCommandExecution) {
        importResultInternal(clusterCommandExecution);
    }

    private void importResultInternal(ClusterCommandExecution clusterCommandExecution) {
        // Computed once and reused for each report query and for resolving the description folder,
        // so both see the same substitutions.
        Map<String, String> additionalPathVariables = getAdditionalPathVariables(clusterCommandExecution);
        // Loaded once; the same list drives the per-report imports and the description import, so
        // both cover the same definitions.
        List<HiveSreDef> hiveSreDefs = hiveSreDefService.getHiveSreDefs();
        for (HiveSreDef hiveSreDef : hiveSreDefs) {
            String reportName = hiveSreDef.getReportName();
            String reportFileName = hiveSreDef.getReportFileName();
            // Queries differ only in report name, file name and the sreCode value handed to the
            // import's database script variables.
            ClusterScanResultImportQuery query = ClusterScanResultImportQuery.builder()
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
            // Calls the base-class overload that takes a query, not this class's
            // importResult(ClusterCommandExecution).
            importResult(query);
        }
        // Picks the script for the current database type; for example a type of h2 gives
        // update_hive_table_with_sre_codes-h2.sql.
        String scriptName = "update_hive_table_with_sre_codes-%s.sql".formatted(getDbType());
        String dbScriptTemplate = getDbScriptTemplate(scriptName);
        try {
            // Runs only after every report has been imported, with this execution's id bound as
            // clusterScanExecutionId; IOException and SQLException are wrapped in the unchecked
            // ApiException.
            runDbScript(dbScriptTemplate, Map.of("clusterScanExecutionId", clusterCommandExecution.getId()));
        } catch (IOException | SQLException e) {
            throw new ApiException("An error occurred while updating the hive tables with the sre codes!", e);
        }
        // cmaHomeDir comes from the base class; the substitutor replaces placeholders using it and
        // the execution's variables.
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(cmaHomeDir, additionalPathVariables);
        // Joins the three parts before substitution; for example data, scans and sre become
        // data/scans/sre, where the .md description files are read.
        String reportFolder = pathVariableSubstitutor.replace(Path.of(dataPath, clusterScanDir, reportDir).toString());
        hiveSreDescriptionService.importDescriptions(hiveSreDefs, reportFolder,
                clusterCommandExecution.getManagedClusterId());
    }

    /**
     * Resolves through the base getCsvDir with the same three path parts and this execution's path
     * variables.
     */
    @Override
    public String getReportDirPath(final ClusterCommandExecution clusterCommandExecution) {
        return getCsvDir(dataPath, clusterScanDir, reportDir, getAdditionalPathVariables(clusterCommandExecution));
    }

    @Override
    public ScanRoleType getType() {
        return ScanRoleType.HIVE_SRE;
    }

    /**
     * Reports POST_ACTION as the kind of server action this class performs.
     */
    public ServerActionType getServerActionType() {
        return ServerActionType.POST_ACTION;
    }

    /**
     * Does the same work as importResult for the given execution, inside its own transactional
     * entry.
     */
    @Transactional
    @Override
    public void performServerAction(final ClusterCommandExecution clusterCommandExecution) {
        importResultInternal(clusterCommandExecution);
    }
}
