package com.wellerix.migration.cma.master.commons.clusters.endpoints.extractor;

import com.wellerix.migration.cma.master.commons.clients.RestServer;
import com.wellerix.migration.cma.master.commons.clients.cm.CmClient;
import com.wellerix.migration.cma.master.commons.clusters.ClusterEndpointType;

import java.util.List;
import java.util.Map;

/**
 * An extractor that gives one endpoint type from the roles of one type: the role hosts, their
 * "host:port" addresses, or those addresses as URLs of a scheme. The port is read from a role
 * setting, else the default.
 */
public abstract class RoleAddressClusterEndpointExtractor extends ClusterEndpointExtractor {

  private final String serviceType;
  private final String roleType;
  private final ClusterEndpointType endpointType;
  private final String portConfigName;
  private final String defaultPort;
  private final String scheme;

  /**
   * With a null portConfigName the host names alone are given; with a null scheme the plain
   * "host:port" addresses.
   */
  protected RoleAddressClusterEndpointExtractor(RestServer restServer, CmClient cmClient, String serviceType,
                                                String roleType, ClusterEndpointType endpointType,
                                                String portConfigName, String defaultPort, String scheme) {
    super(restServer, cmClient);
    this.serviceType = serviceType;
    this.roleType = roleType;
    this.endpointType = endpointType;
    this.portConfigName = portConfigName;
    this.defaultPort = defaultPort;
    this.scheme = scheme;
  }

  @Override
  protected String getServiceType() {
    return serviceType;
  }

  @Override
  protected List<ClusterEndpointType> getClusterEndpointTypes() {
    return List.of(endpointType);
  }

  @Override
  public Map<ClusterEndpointType, List<String>> getEndpointValues() {
    if (portConfigName == null) {
      return Map.of(endpointType, getRoleHosts(roleType));
    }
    List<String> addresses = getRoleAddresses(roleType, portConfigName, defaultPort);
    return Map.of(endpointType, scheme == null ? addresses
        : addresses.stream().map(address -> scheme + "://" + address).toList());
  }
}
