package com.wellerix.migration.cma.plugins.pc;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * The plugin properties prefixed with cma.pc.
 */
@ConfigurationProperties("cma.pc")
@Data
public class PCProperties {

  /**
   * Each nested block starts as a fresh instance, so its getters never return null when no cma.pc
   * keys are set, and each unset field keeps its default.
   */
  private ClusterScannerProperties clusterScanner = new ClusterScannerProperties();

  private CdhDiscoveryProperties cdhDiscovery = new CdhDiscoveryProperties();

  private HiveSreProperties hiveSre = new HiveSreProperties();

  private HiveParserProperties hiveParser = new HiveParserProperties();

  /**
   * Unlike its siblings, this field's name gives the key cma.pc.rm-policy-properties, not
   * cma.pc.rm-policy.
   */
  private RMPolicyProperties rmPolicyProperties = new RMPolicyProperties();

  private SparkExportProperties sparkExportProperties = new SparkExportProperties();

  private OozieExportProperties oozieExportProperties = new OozieExportProperties();

  private HqlTransitionProperties hqlTransitionProperties = new HqlTransitionProperties();

  @Data
  public static class ClusterScannerProperties {

    /**
     * Workspaces root path where the Cluster Scanner's results go.
     */
    String path = "cluster-scan/${runId}";

  }

  @Data
  public static class CdhDiscoveryProperties {

    /**
     * Workspaces root path where the CDH discovery reports are located.
     */
    String path = "cdh-discovery";

    String hdfsReportName = "hdfs";

    String hdfsReportDir = "hdfs";

    String hiveReportName = "hive";

    String hiveReportDir = "hive";

  }

  @Data
  public static class HiveSreProperties {

    /**
     * Workspaces root path where the Hive SRE scanner's results go.
     */
    String path = "hive-sre";

  }

  @Data
  public static class HiveParserProperties {

    /**
     * Workspaces root path where the Hive parser's results go.
     */
    String path = "hive3parser";

    String reportName = "hive3parser";

    String resultCsvFileName = "results.csv";

    String mappingCsvFileName = "mapping.csv";

  }



  @Data
  public static class RMPolicyProperties {

    /**
     * Workspaces root path where the RM policies scanner's results go.
     */
    String path = "rm-policies";

    /**
     * The name of the HDFS policies file
     */
    String hdfsRmPolicyFile = "hdfs-policies.json";

    /**
     * The name of the Hive policies file
     */
    String hiveRmPolicyFile = "hive-policies.json";

    /**
     * The name of the HBase policies file
     */
    String hbaseRmPolicyFile = "hbase-policies.json";
  }

  @Data
  public static class SparkExportProperties {

    /**
     * Folder, under a transition's Ansible data path, where the Spark run scripts are exported.
     */
    String path = "spark-export";
  }

  @Data
  public static class OozieExportProperties {

    /**
     * Folder, under a transition's Ansible data path, where the Oozie jobs are exported.
     */
    String path = "oozie-export";
  }

  @Data
  public static class HqlTransitionProperties {

    /**
     * Folder, under a transition's Ansible data path, where the transition's Hive SQL files go.
     */
    String path = "hql";
  }
}
