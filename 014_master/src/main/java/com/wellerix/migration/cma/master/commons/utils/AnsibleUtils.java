/*
 * Decides whether Ansible reaches a managed cluster on this machine or over the network, by
 * comparing the cluster's host names with the local hostname unless SSH auto-configuration is
 * turned on.
 */
package com.wellerix.migration.cma.master.commons.utils;

import com.wellerix.migration.cma.master.commons.ansible.ConnectionType;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterHost;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;

import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnsibleUtils {
  private static final Logger LOGGER = LoggerFactory.getLogger(AnsibleUtils.class);

  private AnsibleUtils() {

  }

  /**
   * Example: hosts NODE1 and node2 with local hostname node1 give LOCAL, since names match
   * case-insensitively; an empty host list only logs a warning and yields REMOTE, as nothing can
   * match.
   */
  public static ConnectionType calculateConnectionType(ManagedCluster source) {
    if (!source.isAutoConfigureSsh()) {
      if (CollectionUtils.isEmpty(source.getCluster().getHosts())) {
        LOGGER.warn("The cluster {} does not have any hosts defined!", source.getClusterId());
      }

      String currentHost = HostUtils.getHostname();

      LOGGER.debug("Local resolved host: {}", currentHost);
      if (LOGGER.isTraceEnabled()) {
        LOGGER.trace("Source cluster hosts: {}", source.getCluster().getHosts().stream()
            .map(ClusterHost::getHostName)
            .collect(Collectors.joining(", ", "[", "]")));
      }

      return source.getCluster().getHosts().stream()
          .map(ClusterHost::getHostName)
          .filter(clusterHost -> StringUtils.equalsIgnoreCase(clusterHost, currentHost))
          .findFirst()
          .map(host -> ConnectionType.LOCAL)
          .orElse(ConnectionType.REMOTE);
    } else {
      // With SSH auto-configuration every cluster counts as remote, even one that lists the local
      // host.
      return ConnectionType.REMOTE;
    }
  }
}
