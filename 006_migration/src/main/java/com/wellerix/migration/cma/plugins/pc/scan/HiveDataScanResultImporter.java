/*
 * Spring component that imports Hive data scan reports. It reads the report name and directory
 * from the CDH discovery settings once, at construction, and passes them to the base import on
 * every call.
 */
package com.wellerix.migration.cma.plugins.pc.scan;

import com.wellerix.migration.am2cm.server.ApplicationProperties;
import com.wellerix.migration.am2cm.server.transitions.TransitionService;
import com.wellerix.migration.cma.commons.security.ProfileManager;
import com.wellerix.migration.cma.plugins.pc.PCProperties;

import java.nio.file.Paths;

import javax.sql.DataSource;

import org.springframework.stereotype.Component;

@Component
public class HiveDataScanResultImporter extends ClusterScanResultImporter {

    private final String reportName;
    private final String reportDir;

    public HiveDataScanResultImporter(
            ApplicationProperties applicationProperties,
            PCProperties pcProperties,
            DataSource dataSource,
            ProfileManager profileManager,
            TransitionService transitionService
    ) {
        super(applicationProperties, pcProperties, dataSource, profileManager, transitionService);
        PCProperties.CdhDiscoveryProperties cdhDiscovery = pcProperties.getCdhDiscovery();
        this.reportName = cdhDiscovery.getHiveReportName();
        // The discovery path joined with the Hive report folder, taken relative to the execution's
        // scan directory; path a and folder b give a/b on Unix.
        this.reportDir = Paths.get(cdhDiscovery.getPath(), cdhDiscovery.getHiveReportDir()).toString();
    }

    @Override
    public void importResult(ClusterScanExecution clusterScanExecution) {
        // No file-name filter and no extra variables, so every CSV file in that directory goes
        // through the Hive report script.
        importResult(clusterScanExecution, reportDir, reportName);
    }

}
