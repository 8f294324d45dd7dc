/*
 * Spark 2 variant of SparkScanResultImporter. It passes all its collaborators straight to the base
 * class and adds just three answers: the report folder read from the scan properties at
 * construction, the SPARK2_ON_YARN version type, and the SPARK2_APP scan role.
 */
package com.wellerix.migration.cma.master.core.sources.scan.workload.spark;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.clients.cm.SparkVersionType;
import com.wellerix.migration.cma.master.commons.domain.scan.ScanRoleType;
import com.wellerix.migration.cma.master.commons.scan.ScanProperties;
import com.wellerix.migration.cma.master.commons.security.ProfileManager;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionService;
import com.wellerix.migration.cma.master.core.managed_clusters.ManagedClusterService;
import com.wellerix.migration.cma.master.core.sources.scan.workload.spark.app.execution.property.SparkAppExecutionPropertyService;

import javax.sql.DataSource;

import org.springframework.stereotype.Component;

/**
 * Imports the Spark 2 report of a scan (the spark2 folder); the base class does the import.
 */
@Component
public class Spark2ScanResultImporter extends SparkScanResultImporter {
    /**
     * Set once in the constructor, so getReportDir returns whatever the properties held at that
     * time.
     */
    private final String reportDir;

    public Spark2ScanResultImporter(ApplicationProperties applicationProperties, ScanProperties scanProperties,
                                    DataSource dataSource, ProfileManager profileManager,
                                    ClusterCommandExecutionService clusterCommandExecutionService,
                                    ManagedClusterService managedClusterService,
                                    SparkAppExecutionPropertyService sparkAppExecutionPropertyService) {
        super(applicationProperties, scanProperties, dataSource, profileManager, clusterCommandExecutionService,
                managedClusterService, sparkAppExecutionPropertyService);
        // Read from the sparkMigration section's Spark 2 entry; the Spark 3 importer reads its own
        // entry from the same section.
        this.reportDir = scanProperties.getSparkMigration().getSpark2ReportDir();
    }

    @Override
    protected String getReportDir() {
        return reportDir;
    }

    @Override
    protected SparkVersionType getSparkVersionType() {
        // Marks the imported applications as Spark 2 on YARN; the Spark 3 importer returns
        // SPARK3_ON_YARN.
        return SparkVersionType.SPARK2_ON_YARN;
    }

    @Override
    public ScanRoleType getType() {
        // Public, unlike the two protected hooks; the Spark 3 importer reports SPARK3_APP here.
        return ScanRoleType.SPARK2_APP;
    }
}
