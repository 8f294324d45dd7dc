/*
 * Builds the built-in variables that describe a CDH source cluster. The values come from four
 * places: the cluster's stored service configs, the scan properties, the Kerberos config provider
 * and remote lookups made through a CmClient. Each remote lookup creates a basic-auth REST server
 * from the cluster's server and names a service found by its type. Tool paths are expanded with a
 * path-variable substitutor rooted at cmaRootDir. The Spark max-age values are read eagerly, while
 * most other values are handed to the descriptor factory as suppliers.
 */
package com.wellerix.migration.cma.master.commons.sources.vars;

import com.wellerix.migration.cma.master.commons.ansible.vars.BuiltInVarDescriptor;
import com.wellerix.migration.cma.master.commons.ansible.vars.BuiltInVarDescriptorFactory;
import com.wellerix.migration.cma.master.commons.ansible.vars.SourceBuiltInVarService;
import com.wellerix.migration.cma.master.commons.clients.BasicAuthRestServerFactory;
import com.wellerix.migration.cma.master.commons.clients.cm.CmClient;
import com.wellerix.migration.cma.master.commons.clients.cm.DefaultCmClient;
import com.wellerix.migration.cma.master.commons.clusters.services.configs.ClusterServiceConfigType;
import com.wellerix.migration.cma.master.commons.credentials.CredentialProvider;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.services.configs.ClusterServiceConfig;
import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.master.commons.kerberos.KerberosConfigProvider;
import com.wellerix.migration.cma.master.commons.scan.ScanProperties;
import com.wellerix.migration.cma.master.commons.sources.SourceServiceUtils;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;

import java.util.List;
import java.util.Set;

import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CDHSourceVarService implements SourceBuiltInVarService {

  private static final Logger LOGGER = LoggerFactory.getLogger(CDHSourceVarService.class);

  /**
   * Used for every remote lookup in this class: the Hive metastore URI, the Oozie URL, the Spark
   * history URLs and the SPNEGO flags.
   */
  private final CmClient cmClient;
  private final CredentialProvider credentialProvider;
  private final ScanProperties scanProperties;
  /**
   * Root directory handed to PathUtils, so that path variables in the configured tool paths
   * resolve against it.
   */
  private final String cmaRootDir;

  /**
   * Uses a DefaultCmClient; the four-argument constructor lets a caller supply its own CmClient
   * instead.
   */
  public CDHSourceVarService(CredentialProvider credentialProvider, ScanProperties scanProperties, String cmaRootDir) {
    this(new DefaultCmClient(), credentialProvider, scanProperties, cmaRootDir);
  }

  public CDHSourceVarService(CmClient cmClient, CredentialProvider credentialProvider,
                             ScanProperties scanProperties, String cmaRootDir) {
    this.cmClient = cmClient;
    this.credentialProvider = credentialProvider;
    this.scanProperties = scanProperties;
    this.cmaRootDir = cmaRootDir;
  }

  /**
   * Returns an immutable list of 18 descriptors in a fixed order. In the code shown here,
   * substitutor and clusterServices are not read. The Kerberos keytab is supplied through a method
   * reference, so the provider passed in must be non-null.
   */
  @Override
  public List<BuiltInVarDescriptor> getSourceBuiltInVarDescriptors(Cluster cluster, StringSubstitutor substitutor,
      Set<String> clusterServices, KerberosConfigProvider kerberosConfigProvider) {
    BuiltInVarDescriptorFactory factory = new BuiltInVarDescriptorFactory();
    // Picks the first service config whose name equals SPARK2_MAX_AGE, ignoring case, and falls
    // back to "7" when none matches. For example, a config named spark2_max_age with value 14
    // yields "14". If the name appears more than once, the first in stream order wins.
    String spark2MaxAge = cluster.getClusterServiceConfigs().stream()
        .filter(c -> ClusterServiceConfigType.SPARK2_MAX_AGE.name().equalsIgnoreCase(c.getName()))
        .map(ClusterServiceConfig::getConfigValue)
        .findFirst().orElse("7");
    // Same lookup for SPARK3_MAX_AGE, with the same fallback of "7".
    String spark3MaxAge = cluster.getClusterServiceConfigs().stream()
        .filter(c -> ClusterServiceConfigType.SPARK3_MAX_AGE.name().equalsIgnoreCase(c.getName()))
        .map(ClusterServiceConfig::getConfigValue)
        .findFirst().orElse("7");
    // Built once and shared by all the tool-path suppliers below, so every path expands against
    // the same root directory.
    StringSubstitutor strSub = PathUtils.getPathVariableSubstitutor(cmaRootDir);
    // The two client-opts entries are fixed strings rather than suppliers, so they do not depend
    // on the cluster.
    return List.of(
        factory.create("cluster_scan_dir", () -> scanProperties.getClusterScanner().getPath()),
        factory.create("hive_metastore_uri", () -> getHiveMetastoreUri(cluster)),
        factory.create("oozie_url", () -> getOozieURL(cluster)),
        factory.create("oozie_exporter_tool_path", () -> strSub.replace(scanProperties.getOozieMigration().getOozieExporterToolPath())),
        factory.create("hive3parser_jar_dir", () -> strSub.replace(scanProperties.getHiveParser().getHive3parserToolPath())),
        factory.create("hbase_scanner_tool_path", () -> strSub.replace(scanProperties.getHBaseScanner().getHbaseScannerToolPath())),
        factory.create("cdh_discovery_tool_path", () -> strSub.replace(scanProperties.getDiscoveryTool().getCdhDiscoveryToolPath())),
        factory.create("spark_exporter_tool_path", () -> strSub.replace(scanProperties.getSparkMigration().getSparkExporterToolPath())),
        factory.create("spark2_history_url", () -> getSpark2HistoryURL(cluster)),
        factory.create("spark3_history_url", () -> getSpark3HistoryURL(cluster)),
        factory.create("spark2_history_max_age", () -> spark2MaxAge),
        factory.create("spark3_history_max_age", () -> spark3MaxAge),
        factory.create("spark2_history_spnego_enabled", () -> getSpark2HistorySpnegoEnabled(cluster)),
        factory.create("spark3_history_spnego_enabled", () -> getSpark3HistorySpnegoEnabled(cluster)),
        factory.create("hive_metastore_database_password", () -> getHiveMetastoreDatabasePassword(cluster)),
        factory.create("hdfs_hadoop_client_opts", "-Xmx4g -Xms4g -XX:+UseG1GC"),
        factory.create("hive_hadoop_client_opts", "-Xmx4g -Xms4g -XX:+UseG1GC"),
        factory.create("agent_kerberos_keytab_path", kerberosConfigProvider::getKeytab)
    );
  }

  /**
   * A stored value that the provider recognises as a credential reference is resolved to the real
   * credential, and its secret key is returned. If no credential is found, the result is an empty
   * string rather than null.
   */
  private String getHiveMetastoreDatabasePassword(Cluster sourceCluster) {
    if (credentialProvider.isCredentialValue(sourceCluster.getHiveMetastoreDatabasePassword())) {
      Credential credential = credentialProvider.getRealHiveMetastoreDatabasePassword(sourceCluster);
      return credential != null ? credential.getSecretKey() : "";
    } else {
      // not a credential reference, so the stored value is the password itself
      return sourceCluster.getHiveMetastoreDatabasePassword();
    }
  }

  /**
   * Passes the cluster id and the name of the cluster's HIVE-typed service, so the URI belongs to
   * that service on this cluster.
   */
  private String getHiveMetastoreUri(Cluster sourceCluster) {
    return cmClient.getHiveMetastoreUri(
        BasicAuthRestServerFactory.create(sourceCluster.getServer()),
        sourceCluster.getClusterId(),
        SourceServiceUtils.findServiceNameByType(sourceCluster, "HIVE")
    );
  }

  /**
   * Same pattern as the Hive lookup, but for the service of type OOZIE.
   */
  private String getOozieURL(Cluster sourceCluster) {
    return cmClient.getOozieURL(
        BasicAuthRestServerFactory.create(sourceCluster.getServer()),
        sourceCluster.getClusterId(),
        SourceServiceUtils.findServiceNameByType(sourceCluster, "OOZIE")
    );
  }

  /**
   * Calls CmClient only when the cluster has a SPARK_ON_YARN service. It then asks for the history
   * URL of that service's SPARK_YARN_HISTORY_SERVER role.
   */
  private String getSpark2HistoryURL(Cluster sourceCluster) {
    if (SourceServiceUtils.getClusterServiceTypes(sourceCluster).contains("SPARK_ON_YARN")) {
      return cmClient.getSparkHistoryURL(
          BasicAuthRestServerFactory.create(sourceCluster.getServer()),
          sourceCluster.getClusterId(),
          SourceServiceUtils.findServiceNameByType(sourceCluster, "SPARK_ON_YARN"),
          "SPARK_YARN_HISTORY_SERVER"
      );
    }
    // With no Spark 2 service present, the variable's value is null, not an empty string.
    return null;
  }

  /**
   * Spark 3 counterpart of the method above. It keys on SPARK3_ON_YARN and the
   * SPARK3_YARN_HISTORY_SERVER role, and returns null when that service is absent.
   */
  private String getSpark3HistoryURL(Cluster sourceCluster) {
    if (SourceServiceUtils.getClusterServiceTypes(sourceCluster).contains("SPARK3_ON_YARN")) {
      return cmClient.getSparkHistoryURL(
          BasicAuthRestServerFactory.create(sourceCluster.getServer()),
          sourceCluster.getClusterId(),
          SourceServiceUtils.findServiceNameByType(sourceCluster, "SPARK3_ON_YARN"),
          "SPARK3_YARN_HISTORY_SERVER"
      );
    }
    return null;
  }

  /**
   * Returns false without a remote call when the cluster has no SPARK_ON_YARN service. Otherwise
   * it asks CmClient whether SPNEGO is enabled on the SPARK_YARN_HISTORY_SERVER role and logs the
   * answer at debug level.
   */
  private Boolean getSpark2HistorySpnegoEnabled(Cluster sourceCluster) {
    if (SourceServiceUtils.getClusterServiceTypes(sourceCluster).contains("SPARK_ON_YARN")) {
      boolean spark2HistorySpnegoEnabled = cmClient.getSparkHistorySpnegoEnabled(
          BasicAuthRestServerFactory.create(sourceCluster.getServer()),
          sourceCluster.getClusterId(),
          SourceServiceUtils.findServiceNameByType(sourceCluster, "SPARK_ON_YARN"),
          "SPARK_YARN_HISTORY_SERVER"
      );
      LOGGER.debug("Spark2 spnego enabled: {}", spark2HistorySpnegoEnabled);
      return spark2HistorySpnegoEnabled;
    }
    return false;
  }

  /**
   * Spark 3 version of the SPNEGO check. It uses SPARK3_ON_YARN and SPARK3_YARN_HISTORY_SERVER,
   * and defaults to false when that service is missing.
   */
  private Boolean getSpark3HistorySpnegoEnabled(Cluster sourceCluster) {
    if (SourceServiceUtils.getClusterServiceTypes(sourceCluster).contains("SPARK3_ON_YARN")) {
      boolean spark3HistorySpnegoEnabled = cmClient.getSparkHistorySpnegoEnabled(
          BasicAuthRestServerFactory.create(sourceCluster.getServer()),
          sourceCluster.getClusterId(),
          SourceServiceUtils.findServiceNameByType(sourceCluster, "SPARK3_ON_YARN"),
          "SPARK3_YARN_HISTORY_SERVER"
      );
      LOGGER.debug("Spark3 spnego enabled: {}", spark3HistorySpnegoEnabled);
      return spark3HistorySpnegoEnabled;
    }
    return false;
  }
}
