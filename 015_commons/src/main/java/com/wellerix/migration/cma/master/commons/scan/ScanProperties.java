/*
 * Binds Spring Boot settings under the "cma.scan" prefix into one tree of nested groups, one per
 * scan or migration tool, each holding folder names, report names, CSV file names and tool
 * locations with built-in defaults. Lombok @Data generates the getters and setters that the binder
 * uses, so any key set in configuration overrides only its matching default and leaves the rest of
 * that group as written here.
 */
package com.wellerix.migration.cma.master.commons.scan;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties("cma.scan")
public class ScanProperties {

    /**
     * Each group is created eagerly, so a getter returns a usable defaults object even when
     * configuration has no keys for that group; when keys are present, the binder fills this
     * existing instance.
     */
    private ClusterScannerProperties clusterScanner = new ClusterScannerProperties();

    private CdhDiscoveryProperties cdhDiscovery = new CdhDiscoveryProperties();

    private HiveSreProperties hiveSre = new HiveSreProperties();

    private HiveParserProperties hiveParser = new HiveParserProperties();

    private OozieMigrationProperties oozieMigration = new OozieMigrationProperties();

    private HBaseScannerProperties hBaseScanner = new HBaseScannerProperties();

    private DiscoveryToolProperties discoveryTool = new DiscoveryToolProperties();

    private SparkMigrationProperties sparkMigration = new SparkMigrationProperties();

    private ComponentVersionProperties componentVersion = new ComponentVersionProperties();

    private CdeScanProperties cde = new CdeScanProperties();

    /**
     * Being a primitive defaulting to true, this stays enabled unless configuration sets it to
     * false, and it can never be null.
     */
    private boolean initialScanEnabled = true;

    @Data
    public static class ClusterScannerProperties {
        String path = "cluster-scan";
    }

    @Data
    public static class CdhDiscoveryProperties {
        String path = "cdh-discovery";

        String ozoneReportName = "ozone";

        String ozoneReportDir = "ozone";

        String hdfsReportName = "hdfs";

        String hdfsReportDir = "hdfs";

        String hiveReportName = "hive";

        String hiveReportDir = "hive";
    }

    @Data
    public static class HiveSreProperties {
        String path = "hive-sre";
    }

    @Data
    public static class HiveParserProperties {
        String path = "hive3parser";

        String reportName = "hive3parser";

        String reportNameRecheck = "hive3parser-recheck";

        String resultCsvFileName = "results.csv";

        String mappingCsvFileName = "mapping.csv";

        String hiveDbTableResourceFileName = "hive_db_table_resource.csv";

        /**
         * Spring expands ${cma.home} only in values that come from property sources, so when no
         * override is set, this default stays a literal string with the placeholder unexpanded.
         */
        String hive3parserToolPath = "${cma.home}/cma-tools/hive3-parser-tool";
    }

    @Data
    public static class OozieMigrationProperties {

        String oozieExporterToolPath = "${cma.home}/cma-tools/oozie-exporter/oozie_exporter";

        String oozieReportName = "oozie";

        String oozieReportDir = "oozie";

        String resultCsvFileName = "oozie_job_definitions.csv";
        String hiveScriptsCsvFileName = "hive_scripts.csv";
        String dependentPathsCsvFileName = "dependent_paths.csv";
        String workflowInCoordinatorCsvFileName = "workflow_in_coordinator.csv";
        String coordinatorInBundleCsvFileName = "coordinator_in_bundle.csv";
    }

    @Data
    public static class HBaseScannerProperties {
        String path = "hbase";

        String reportName = "hbase";

        String resultCsvFileName = "result.csv";

        String hbaseScannerToolPath = "${cma.home}/cma-tools/hbase-scanner/hbase-scanner.py";
    }

    @Data
    public static class DiscoveryToolProperties {

        String cdhDiscoveryToolPath = "${cma.home}/cma-tools/discovery-tool/cdh_discovery_bundle_builder";
    }

    @Data
    public static class SparkMigrationProperties {

        String sparkExporterToolPath = "${cma.home}/cma-tools/spark-exporter/spark_exporter";

        String sparkReportName = "spark";

        String spark2ReportDir = "spark2";

        String spark3ReportDir = "spark3";

        String sparkAppsExecutionCsvFileName = "spark_apps_execution_report.csv";
        String sparkAppsMetadataCsvFileName = "spark_apps_metadata_report.csv";
        String sparkAppsExecutionPropertiesCsvFileName = "spark_apps_execution_property_report.csv";

        String sparkDependentFilesDir = "spark";
        String sparkScriptFilesDir = "sparkScripts";

        /**
         * As a primitive boolean, this flag is on by default and only an explicit false turns it
         * off.
         */
        boolean enableNodeFileLocationType = true;
    }

    @Data
    public static class ComponentVersionProperties {
        String path = "component-version";

        String fileName = "components.json";
    }

    @Data
    public static class CdeScanProperties {

        String resourceFilesDir = "cde-resources";
        /**
         * Defaults to 10; because the field is an int, a non-numeric value fails binding instead
         * of falling back to the default.
         */
        int airflowDownloadParallelism = 10;
    }
}
