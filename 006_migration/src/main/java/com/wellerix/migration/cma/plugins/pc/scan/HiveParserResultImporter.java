/*
 * Spring component that imports Hive parser results, which need a second CSV. It builds the path
 * of a mapping CSV and passes it to the SQL script as an extra variable, while the base class
 * imports the result CSV files. The directory and both file names come from the hive parser
 * settings.
 */
package com.wellerix.migration.cma.plugins.pc.scan;

import com.wellerix.migration.am2cm.server.ApplicationProperties;
import com.wellerix.migration.am2cm.server.transitions.TransitionService;
import com.wellerix.migration.cma.commons.security.ProfileManager;
import com.wellerix.migration.cma.commons.utils.PathUtils;
import com.wellerix.migration.cma.plugins.pc.PCProperties;

import java.nio.file.Paths;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.text.StringSubstitutor;
import org.springframework.stereotype.Component;

@Component
public class HiveParserResultImporter extends ClusterScanResultImporter {

    private final String reportName;
    private final String reportDir;
    private final PCProperties.HiveParserProperties hiveParser;

    public HiveParserResultImporter(
            ApplicationProperties applicationProperties,
            PCProperties pcProperties,
            DataSource dataSource,
            ProfileManager profileManager,
            TransitionService transitionService
    ) {
        super(applicationProperties, pcProperties, dataSource, profileManager, transitionService);
        this.hiveParser = pcProperties.getHiveParser();
        this.reportName = hiveParser.getReportName();
        // Here the report directory is the hive parser path itself, with no further folder joined
        // on.
        this.reportDir = hiveParser.getPath();
    }

    @Override
    public void importResult(ClusterScanExecution clusterScanExecution) {
        Long transitionId = clusterScanExecution.getTransitionId();
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(am2cmRootDir, transitionId);
        // Built with the same Ansible path, scan directory and placeholder substitution the base
        // class applies to the report directory, plus the mapping file name; this method does not
        // check that the file exists.
        String mappingCsvFile = pathVariableSubstitutor.replace(
                Paths.get(
                        ansibleData.getPath(),
                        clusterScanExecution.getClusterScanDir(),
                        reportDir,
                        hiveParser.getMappingCsvFileName()
                ).toString()
        );
        // The result file name acts as a substring filter, so only CSV files whose path contains
        // it are imported, and each script run receives path_to_mapping_csv_file.
        importResult(
                clusterScanExecution,
                reportDir,
                reportName,
                hiveParser.getResultCsvFileName(),
                Map.of("path_to_mapping_csv_file", mappingCsvFile)
        );
    }

}
