/*
 * Imports the Hive SRE scan reports of one cluster scan execution and then ties the imported Hive
 * data to SRE codes and descriptions. For each definition from HiveSreDefService it calls the
 * inherited importResult with the shared report directory and that definition's SRE code. After
 * all reports are imported, it runs a database-specific SQL script scoped to the execution id.
 * Last, it resolves the report folder on disk and passes it to HiveSreDescriptionService. All of
 * this runs in one transaction.
 */
package com.wellerix.migration.cma.plugins.pc.scan;

import com.wellerix.migration.am2cm.server.ApplicationProperties;
import com.wellerix.migration.am2cm.server.transitions.TransitionService;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.security.ProfileManager;
import com.wellerix.migration.cma.commons.utils.PathUtils;
import com.wellerix.migration.cma.plugins.pc.PCProperties;
import com.wellerix.migration.cma.plugins.pc.scan.data.hive.HiveSreDefService;
import com.wellerix.migration.cma.plugins.pc.scan.data.hive.HiveSreDescriptionService;
import com.wellerix.migration.cma.plugins.pc.scan.data.hive.domain.HiveSreDef;

import java.io.IOException;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.text.StringSubstitutor;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class HiveSreScanResultImporter extends ClusterScanResultImporter {

    private final HiveSreDefService hiveSreDefService;
    private final HiveSreDescriptionService hiveSreDescriptionService;

    private final ApplicationProperties.AnsibleProperties.AnsibleData ansibleData;

    /**
     * Configured Hive SRE path. It is the directory handed to each report import and also the last
     * segment of the on-disk report folder.
     */
    private final String reportDir;

    /**
     * Root directory fed into the path-variable substitutor when the report folder is resolved.
     */
    @Value("${AM2CM_ROOT}")
    private String am2cmRootDir;

    public HiveSreScanResultImporter(ApplicationProperties applicationProperties, PCProperties pcProperties, DataSource dataSource,
                                     ProfileManager profileManager, TransitionService transitionService,
                                     HiveSreDefService hiveSreDefService, HiveSreDescriptionService hiveSreDescriptionService) {
        super(applicationProperties, pcProperties, dataSource, profileManager, transitionService);
        this.hiveSreDefService = hiveSreDefService;
        this.ansibleData = applicationProperties.getAnsible().getData();
        this.hiveSreDescriptionService = hiveSreDescriptionService;

        PCProperties.HiveSreProperties hiveSre = pcProperties.getHiveSre();
        // Converting through Paths.get makes an invalid configured path fail here at construction,
        // with InvalidPathException, rather than at import time.
        this.reportDir = Paths.get(hiveSre.getPath()).toString();
    }

    @Override
    @Transactional
    public void importResult(ClusterScanExecution clusterScanExecution) {
        List<HiveSreDef> hiveSreDefs = hiveSreDefService.getHiveSreDefs();
        for (HiveSreDef hiveSreDef : hiveSreDefs) {
            String reportName = hiveSreDef.getReportName();
            String reportFileName = hiveSreDef.getReportFileName();

            // The SRE code goes in as an extra variable under the key sreCode; Map.of throws
            // NullPointerException if a definition has a null code.
            importResult(clusterScanExecution, reportDir, reportName, reportFileName, Map.of("sreCode", hiveSreDef.getSreCode()));
        }


        // The script name carries the database type, so a type of X selects
        // update_hive_table_with_sre_codes-X.sql.
        String dbScriptTemplate = getDbScriptTemplate(String.format("update_hive_table_with_sre_codes-%s.sql", getDbType()));

        try {
            runDbScript(dbScriptTemplate, Map.of("clusterScanExecutionId", clusterScanExecution.getId()));
        } catch (IOException | SQLException e) {
            // ApiException is thrown from a method with no throws clause, so it is unchecked, and
            // Spring's default rule rolls the transaction back, including the report imports
            // above.
            throw new ApiException("An error occurred while updating the hive tables with the sre codes!", e);
        }

        // The folder is ansible data path / cluster scan dir / reportDir, joined first and then
        // with path variables replaced using the root dir and transition id.
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(am2cmRootDir, clusterScanExecution.getTransitionId());
        String reportFolder = pathVariableSubstitutor.replace(
                Paths.get(ansibleData.getPath(),
                        clusterScanExecution.getClusterScanDir(),
                        reportDir)
                .toString());

        hiveSreDescriptionService.importDescriptions(hiveSreDefs, reportFolder, clusterScanExecution.getTransitionId());
    }

}
