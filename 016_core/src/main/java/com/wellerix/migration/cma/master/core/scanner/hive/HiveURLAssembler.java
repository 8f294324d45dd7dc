package com.wellerix.migration.cma.master.core.scanner.hive;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.clusters.ClusterClientService;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.servers.Server;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.text.StringSubstitutor;

/**
 * This class is the builder for Hive url. A hive URL is built from different pieces depending on some condition, like:
 * - in case of simple Jdbc connection, no transport mode is set, a port needs to be added and we don't need a load balancer address
 * - in case of http connection, http path needs to be added as a property from the config
 * - in case of zookeeper, a zookeeper quorum needs to be added and port is not used in hive string
 * Since most operations are independent, this class was designed in a way that it is easy to add/remove steps
 * It most cases it requires that you add an entry to the fields Map and modify the template.
 *
 * Each assembler fills the fields Map in buildAssembler, for example:
 *     @Override
 *     protected HiveURLAssembler buildAssembler(HiveURLAssembler hiveURLAssembler) {
 *         hiveURLAssembler.fieldValuesMap.put("zookeeperQuorum", getZookeeperQuorum());
 *         return hiveURLAssembler;
 *     }
 *
 * Decorators add their part when they apply and then delegate to the wrapped assembler.
 * The template is resolved from the fields Map in buildHiveUrl.
 */
public abstract class HiveURLAssembler {
  //NOTE: hiveConnectionOptions is always the last element in the jdbc connection string,
  //      so the decorators can append new parts to it.
  static final String HIVE_CONNECTION_TEMPLATE_STRING = "jdbc:hive2://${zookeeperQuorum:-${loadBalancerAddress:-${hiveHostName}:${hiveHttpPort:-${hiveBinaryPort}}}}/${hiveConnectionOptions:-}";
  static final String HIVESERVER_ROLE_DESCRIPTOR = "HIVE_ON_TEZ::HIVESERVER2";

  /**
   * Only the instance whose buildAssembler() runs gets a fresh map. Decorators and wrapped
   * assemblers all write into that one map, so their own maps stay null.
   */
  protected Map<String, String> fieldValuesMap = null;

  HiveURLAssemblerConfiguration hiveURLAssemblerConfiguration;

  protected ClusterClientService clusterClientService;
  protected Cluster cluster;
  protected Server server;
  protected ApplicationProperties applicationProperties;
  protected StringSubstitutor stringSubstitutor;
  protected String clusterId;

  /**
   * Reads the cluster's server and id at once, so the configuration must carry a cluster.
   */
  HiveURLAssembler(final HiveURLAssemblerConfiguration hiveURLAssemblerConfiguration) {
    this.hiveURLAssemblerConfiguration = hiveURLAssemblerConfiguration;

    this.clusterClientService = this.hiveURLAssemblerConfiguration.clusterClientService();
    
    HiveJdbcConnection.HiveJdbcConnectionConfiguration hiveJdbcConnectionConfiguration = this.hiveURLAssemblerConfiguration.hiveJdbcConnectionConfiguration();

    this.cluster = hiveJdbcConnectionConfiguration.cluster();
    this.server = cluster.getServer();
    this.applicationProperties = hiveJdbcConnectionConfiguration.applicationProperties(); 
    this.stringSubstitutor = hiveJdbcConnectionConfiguration.stringSubstitutor();  
    this.clusterId = cluster.getClusterId(); 
  }

  /**
   * @return Hive server host name
   */
  String getHiveHostName() {
    return HiveScannerUtils.getHiveHostName(clusterClientService, cluster);
  }

  /**
   * Implementations write into the passed assembler's map, not their own, and return that
   * assembler.
   */
  protected abstract HiveURLAssembler buildAssembler(HiveURLAssembler hiveURLAssembler);

  /**
   * Call this on the outermost assembler, then call buildHiveUrl() on the same instance. Calling
   * it again discards all earlier fields.
   */
  final HiveURLAssembler buildAssembler() {
    fieldValuesMap = new HashMap<>();
    return buildAssembler(this);
  }

  final String buildHiveUrl() {
    return new StringSubstitutor(fieldValuesMap)
            .setEnableSubstitutionInVariables(true)
            .replace(HIVE_CONNECTION_TEMPLATE_STRING);
  }

  record HiveURLAssemblerConfiguration(ClusterClientService clusterClientService, HiveJdbcConnection.HiveJdbcConnectionConfiguration hiveJdbcConnectionConfiguration) {}
}
