/*
 * Spring component that binds the shared Spark scan-result import flow to the Spark 3 report
 * directory and the SPARK3_ON_YARN version type; the base class calls both hooks while it resolves
 * CSV paths, builds the import query and checks the cluster's services.
 */
package com.wellerix.migration.cma.core.sources.scan.workload.spark;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.commons.clients.cm.SparkVersionType;
import com.wellerix.migration.cma.commons.scan.ScanProperties;
import com.wellerix.migration.cma.commons.security.ProfileManager;
import com.wellerix.migration.cma.core.sources.SourceService;
import com.wellerix.migration.cma.core.sources.executions.SourceCommandExecutionService;

import javax.sql.DataSource;

import org.springframework.stereotype.Component;

@Component
public class Spark3ScanResultImporter extends SparkScanResultImporter {

    private final String reportDir;

    public Spark3ScanResultImporter(ApplicationProperties applicationProperties,
                                    ScanProperties scanProperties, DataSource dataSource,
                                    ProfileManager profileManager, SourceCommandExecutionService sourceCommandExecutionService, SourceService sourceService) {
        super(applicationProperties, scanProperties, dataSource, profileManager, sourceCommandExecutionService, sourceService);
        // Captured once at construction, so changing the Spark 3 report directory property
        // requires the bean to be created again.
        this.reportDir = scanProperties.getSparkMigration().getSpark3ReportDir();
    }

    @Override
    protected String getReportDir() {
        return this.reportDir;
    }

    @Override
    protected SparkVersionType getSparkVersionType() {
        // The version string is passed to the database script as sparkVersion, and the serviceType
        // gates the import in the post-action.
        return SparkVersionType.SPARK3_ON_YARN;
    }
}
