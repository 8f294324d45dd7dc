/*
 * Holds the scan-related settings bound from the "cma.scan" configuration prefix, grouped into one
 * nested class per scanner, discovery or migration tool. Each group supplies defaults for output
 * subdirectories, report names, CSV file names and external tool paths, so a run works with no
 * configuration. Any value set under the prefix replaces its default.
 */
package com.wellerix.migration.cma.commons.scan;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Lombok generates the getters and setters; property binding writes configured values through
 * these setters.
 */
@Data
@ConfigurationProperties("cma.scan")
public class ScanProperties {

    /**
     * Every group is created when the class is, so its getter returns the defaults rather than
     * null when configuration has no section for it.
     */
    private ClusterScannerProperties clusterScanner = new ClusterScannerProperties();

    private CdhDiscoveryProperties cdhDiscovery = new CdhDiscoveryProperties();

    private HiveSreProperties hiveSre = new HiveSreProperties();

    private HiveParserProperties hiveParser = new HiveParserProperties();

    private OozieMigrationProperties oozieMigration = new OozieMigrationProperties();

    /**
     * Lombok derives the accessor names getHBaseScanner and setHBaseScanner from this field name.
     */
    private HBaseScannerProperties hBaseScanner = new HBaseScannerProperties();

    private DiscoveryToolProperties discoveryTool = new DiscoveryToolProperties();

    private SparkMigrationProperties sparkMigration = new SparkMigrationProperties();

    private ComponentVersionProperties componentVersion = new ComponentVersionProperties();

    @Data
    public static class ClusterScannerProperties {
        String path = "cluster-scan";
    }

    @Data
    public static class CdhDiscoveryProperties {
        String path = "cdh-discovery";

        String hdfsReportName = "hdfs";
        /**
         * The report name and report directory are separate settings and can be changed
         * independently, even though their defaults match.
         */
        String hdfsReportDir = "hdfs";

        String hiveReportName = "hive";
        String hiveReportDir = "hive";
    }
    
    @Data
    public static class HBaseScannerProperties {
        String path = "hbase";
        String reportName = "hbase";
        String resultCsvFileName = "result.csv";
        /**
         * The placeholder is kept as literal text; nothing in this class expands it.
         */
        String hbaseScannerToolPath = "${AM2CM_ROOT}/cma-tools/hbase-scanner/hbase-scanner.py";
    }

    @Data
    public static class DiscoveryToolProperties {
        String cdhDiscoveryToolPath = "${AM2CM_ROOT}/cma-tools/discovery-tool/cdh_discovery_bundle_builder";
    }

    @Data
    public static class HiveSreProperties {
        String path = "hive-sre";
    }

    @Data
    public static class HiveParserProperties {
        String path = "hive3parser";

        String reportName = "hive3parser";

        String resultCsvFileName = "results.csv";
        String mappingCsvFileName = "mapping.csv";
        String hiveDbTableResourceFileName = "hive_db_table_resource.csv";

        String hive3parserToolPath = "${AM2CM_ROOT}/cma-tools/hive3-parser-tool";
    }

    @Data
    public static class OozieMigrationProperties {
        String oozieExporterToolPath = "${AM2CM_ROOT}/cma-tools/oozie-exporter/oozie_exporter";

        String oozieReportName = "oozie";
        String oozieReportDir = "oozie";

        String resultCsvFileName = "oozie_job_definitions.csv";

        String hiveScriptsCsvFileName = "hive_scripts.csv";
        String dependentPathsCsvFileName = "dependent_paths.csv";
        String workflowInCoordinatorCsvFileName = "workflow_in_coordinator.csv";
        String coordinatorInBundleCsvFileName = "coordinator_in_bundle.csv";
    }

    @Data
    public static class SparkMigrationProperties {
        String sparkExporterToolPath = "${AM2CM_ROOT}/cma-tools/spark-exporter/spark_exporter";

        String sparkReportName = "spark";
        /**
         * Spark 2 and Spark 3 reports share one report name but are written to different
         * directories.
         */
        String spark2ReportDir = "spark2";
        String spark3ReportDir = "spark3";

        String sparkAppsExecutionCsvFileName = "spark_apps_execution_report.csv";
        String sparkAppsMetadataCsvFileName = "spark_apps_metadata_report.csv";
        String sparkAppsExecutionPropertiesCsvFileName = "spark_apps_execution_property_report.csv";
    }

    @Data
    public static class ComponentVersionProperties {
        String path = "component-version";
        String fileName = "components.json";
    }

}
