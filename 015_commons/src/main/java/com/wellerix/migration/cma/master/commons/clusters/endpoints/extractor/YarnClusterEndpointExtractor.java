/*
 * Looks up the YARN service's ResourceManager roles through the inherited getRole and turns each
 * role into a "host:port" string. The host comes from the role's host reference. The part after
 * the colon is the role's yarn_resourcemanager_address config value, or 8032 when that value is
 * absent. The resulting list is returned under the single RESOURCEMANAGER endpoint type that
 * getClusterEndpointTypes declares.
 */
package com.wellerix.migration.cma.master.commons.clusters.endpoints.extractor;

import com.wellerix.migration.cma.master.commons.clients.RestServer;
import com.wellerix.migration.cma.master.commons.clients.cm.CmClient;
import com.wellerix.migration.cma.master.commons.clients.cm.model.RolesResponse;
import com.wellerix.migration.cma.master.commons.clusters.ClusterEndpointType;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cluster endpoints extractor for YARN.
 */
public class YarnClusterEndpointExtractor extends ClusterEndpointExtractor {

  private static final Logger LOGGER = LoggerFactory.getLogger(YarnClusterEndpointExtractor.class);
  private static final String SERVICE_TYPE = "YARN";
  private static final String ROLE_TYPE = "RESOURCEMANAGER";
  private static final ClusterEndpointType ENDPOINT_TYPE = ClusterEndpointType.RESOURCEMANAGER;
  private static final String YARN_PORT_PROPERTY_NAME = "yarn_resourcemanager_address";
  /**
   * Used only when the role config map has no entry for the property; for example, a role on host
   * rm1 with no entry yields "rm1:8032".
   */
  private static final String YARN_PORT_DEFAULT_VALUE = "8032";

  public YarnClusterEndpointExtractor(RestServer restServer, CmClient cmClient) {
    super(restServer, cmClient);
  }

  @Override
  protected String getServiceType() {
    return SERVICE_TYPE;
  }

  @Override
  protected List<ClusterEndpointType> getClusterEndpointTypes() {
    return List.of(ENDPOINT_TYPE);
  }

  @Override
  public Map<ClusterEndpointType, List<String>> getEndpointValues() {
    // A null result means no roles were found and gives an empty map, while an empty list still
    // gives a map whose RESOURCEMANAGER entry is an empty list.
    List<RolesResponse.Role> roles = getRole(ROLE_TYPE);
    if (roles == null) {
      LOGGER.debug("No roles found for {} - {}", SERVICE_TYPE, ROLE_TYPE);
      return Collections.emptyMap();
    }

    List<String> urls = roles.stream().map(role -> {
          String hostname = role.getHostReference().getHostname();
          // Only one property is requested per role, so this makes one config lookup for each
          // ResourceManager role.
          String port = getRoleConfig(role.getName(), List.of(YARN_PORT_PROPERTY_NAME))
              .getOrDefault(YARN_PORT_PROPERTY_NAME, YARN_PORT_DEFAULT_VALUE)
              .toString();
          return hostname + ":" + port;
        }
    ).toList();

    // The returned map is immutable, so callers cannot add further endpoint types to it.
    return Collections.singletonMap(ENDPOINT_TYPE, urls);
  }
}
