/*
 * Builds Hive JDBC URLs from two sources. The direct URLs are built from the HiveServer2 roles,
 * once with the binary port and once with the HTTP port. The discovery URLs are built from the
 * ZooKeeper quorum in a map that the other extractors fill. That map is held by reference and read
 * only when getEndpointValues runs, not at construction. So the quorum extractor must have stored
 * its result before this call, or the two ZooKeeper types are left out.
 */
package com.wellerix.migration.cma.master.commons.clusters.endpoints.extractor;

import com.wellerix.migration.cma.master.commons.clients.RestServer;
import com.wellerix.migration.cma.master.commons.clients.cm.CmClient;
import com.wellerix.migration.cma.master.commons.clusters.ClusterEndpointType;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Cluster endpoints extractor for HiveServer2 (Hive on Tez). Gives a direct JDBC URL per
 * HiveServer2 role in binary and HTTP transport, and, when the ZooKeeper quorum was collected
 * before this extractor ran, the service-discovery URLs through that quorum.
 */
public class HiveClusterEndpointExtractor extends ClusterEndpointExtractor {

  /**
   * Each port property is looked up per role by getRoleAddresses; its default is used when a role
   * has no such setting.
   */
  private static final String BINARY_PORT_PROPERTY_NAME = "hs2_thrift_address_port";
  private static final String BINARY_PORT_DEFAULT_VALUE = "10000";
  private static final String HTTP_PORT_PROPERTY_NAME = "hive_server2_thrift_http_port";
  private static final String HTTP_PORT_DEFAULT_VALUE = "10001";
  /**
   * Appended after "/default" to switch the driver to HTTP transport; the ZooKeeper HTTP URL gets
   * it after the discovery suffix.
   */
  private static final String HTTP_TRANSPORT = ";transportMode=http;httpPath=cliservice";
  private static final String ZK_DISCOVERY = ";serviceDiscoveryMode=zooKeeper;zooKeeperNamespace=hiveserver2";

  /**
   * The map the other extractors fill; only ZOOKEEPER_QUORUM is read from it.
   */
  private final Map<ClusterEndpointType, List<String>> collectedEndpoints;

  /**
   * collectedEndpoints is not copied, so entries added to it after construction are still seen.
   */
  public HiveClusterEndpointExtractor(RestServer restServer, CmClient cmClient,
                                      Map<ClusterEndpointType, List<String>> collectedEndpoints) {
    super(restServer, cmClient);
    this.collectedEndpoints = collectedEndpoints;
  }

  @Override
  protected String getServiceType() {
    return CmClient.HIVE_ON_TEZ_SERVICE_TYPE;
  }

  @Override
  protected List<ClusterEndpointType> getClusterEndpointTypes() {
    return List.of(ClusterEndpointType.HIVE2_JDBC_DIRECT_BINARY, ClusterEndpointType.HIVE2_JDBC_DIRECT_HTTP,
        ClusterEndpointType.HIVE2_JDBC_ZK_BINARY, ClusterEndpointType.HIVE2_JDBC_ZK_HTTP);
  }

  /**
   * The EnumMap keeps keys in enum declaration order. The two direct types are always present,
   * possibly with empty lists. The ZooKeeper types are present only when the quorum exists.
   */
  @Override
  public Map<ClusterEndpointType, List<String>> getEndpointValues() {
    Map<ClusterEndpointType, List<String>> urls = new EnumMap<>(ClusterEndpointType.class);
    urls.put(ClusterEndpointType.HIVE2_JDBC_DIRECT_BINARY,
        getRoleAddresses(CmClient.HIVESERVER2_ROLE_TYPE, BINARY_PORT_PROPERTY_NAME, BINARY_PORT_DEFAULT_VALUE).stream()
            .map(address -> "jdbc:hive2://" + address + "/default")
            .toList());
    urls.put(ClusterEndpointType.HIVE2_JDBC_DIRECT_HTTP,
        getRoleAddresses(CmClient.HIVESERVER2_ROLE_TYPE, HTTP_PORT_PROPERTY_NAME, HTTP_PORT_DEFAULT_VALUE).stream()
            .map(address -> "jdbc:hive2://" + address + "/default" + HTTP_TRANSPORT)
            .toList());
    // A missing key and an empty list are treated alike: neither ZooKeeper URL is produced.
    List<String> quorum = collectedEndpoints.get(ClusterEndpointType.ZOOKEEPER_QUORUM);
    if (quorum != null && !quorum.isEmpty()) {
      // Only the first quorum entry is used, placed as given in the authority part, so a single
      // URL serves every HiveServer2 instance.
      String zkUrl = "jdbc:hive2://" + quorum.get(0) + "/default" + ZK_DISCOVERY;
      urls.put(ClusterEndpointType.HIVE2_JDBC_ZK_BINARY, List.of(zkUrl));
      // The HTTP variant is the binary discovery URL with the transport suffix after it, so both
      // suffixes appear in that order.
      urls.put(ClusterEndpointType.HIVE2_JDBC_ZK_HTTP, List.of(zkUrl + HTTP_TRANSPORT));
    }
    return urls;
  }
}
