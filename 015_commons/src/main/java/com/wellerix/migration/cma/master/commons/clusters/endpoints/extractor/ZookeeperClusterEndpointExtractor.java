/*
 * Reads the ZooKeeper service's SERVER roles and builds a "host:clientPort" string for each one,
 * with the port falling back to 2181. Two map entries come out of that list. ZOOKEEPER_SERVER
 * holds the per-server strings. ZOOKEEPER_QUORUM holds one comma-joined connection string. Unlike
 * the YARN extractor, missing role data raises ApiException instead of returning an empty map.
 */
package com.wellerix.migration.cma.master.commons.clusters.endpoints.extractor;

import com.wellerix.migration.cma.master.commons.clients.RestServer;
import com.wellerix.migration.cma.master.commons.clients.cm.CmClient;
import com.wellerix.migration.cma.master.commons.clients.cm.model.RolesResponse;
import com.wellerix.migration.cma.master.commons.clusters.ClusterEndpointType;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Cluster endpoints extractor for ZooKeeper.
 */
public class ZookeeperClusterEndpointExtractor extends ClusterEndpointExtractor {

  private static final String SERVICE_TYPE = "ZOOKEEPER";
  private static final String ROLE_TYPE = "SERVER";
  private static final ClusterEndpointType ENDPOINT_TYPE_QUORUM = ClusterEndpointType.ZOOKEEPER_QUORUM;
  private static final ClusterEndpointType ENDPOINT_TYPE_SERVER = ClusterEndpointType.ZOOKEEPER_SERVER;
  private static final String ZK_PORT_PROPERTY_NAME = "clientPort";
  private static final String ZK_PORT_DEFAULT_VALUE = "2181";

  public ZookeeperClusterEndpointExtractor(RestServer restServer, CmClient cmClient) {
    super(restServer, cmClient);
  }

  @Override
  protected String getServiceType() {
    return SERVICE_TYPE;
  }

  @Override
  protected List<ClusterEndpointType> getClusterEndpointTypes() {
    return List.of(ENDPOINT_TYPE_QUORUM, ENDPOINT_TYPE_SERVER);
  }

  @Override
  public Map<ClusterEndpointType, List<String>> getEndpointValues() {
    List<RolesResponse.Role> roles = getRole(ROLE_TYPE);
    if (roles == null) {
      // Callers get an exception here, not an empty map, when getRole returns null.
      throw new ApiException("No ZooKeeper service details got via CM API");
    }

    // EnumMap iterates in enum declaration order no matter which order the entries are put in.
    Map<ClusterEndpointType, List<String>> urls = new EnumMap<>(ClusterEndpointType.class);

    // With an empty role list both entries are still written, and the quorum entry becomes a
    // single empty string.
    List<String> zkServers = roles.stream().map(role -> {
          String hostname = role.getHostReference().getHostname();
          String port = getRoleConfig(role.getName(), List.of(ZK_PORT_PROPERTY_NAME))
              .getOrDefault(ZK_PORT_PROPERTY_NAME, ZK_PORT_DEFAULT_VALUE)
              .toString();
          return hostname + ":" + port;
        }
    ).toList();

    urls.put(ENDPOINT_TYPE_SERVER, zkServers);
    // Two servers, zk1:2181 and zk2:2181, produce the one-element list ["zk1:2181,zk2:2181"].
    urls.put(ENDPOINT_TYPE_QUORUM, List.of(StringUtils.join(zkServers, ",")));
    return urls;
  }

}
