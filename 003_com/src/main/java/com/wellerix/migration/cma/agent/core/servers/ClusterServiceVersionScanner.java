/*
 * Starts a component version scan for a managed cluster by publishing a command request as a
 * Spring application event. Only CDH5, CDH6 and CDP_PVC_BASE clusters get one; other types are
 * skipped with no event.
 */
package com.wellerix.migration.cma.agent.core.servers;

import com.wellerix.migration.cma.master.commons.clusters.executions.ClusterCommandExecRequest;
import com.wellerix.migration.cma.master.commons.commands.ClusterCommandTypeId;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;

import lombok.RequiredArgsConstructor;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ClusterServiceVersionScanner {

  private final ApplicationEventPublisher applicationEventPublisher;

  public void startComponentVersionScan(ManagedClusterPK managedClusterId, ClusterTypeId clusterTypeId) {
    // Any other type, including null, falls through without publishing.
    if (clusterTypeId == ClusterTypeId.CDH5 ||
        clusterTypeId == ClusterTypeId.CDH6 ||
        clusterTypeId == ClusterTypeId.CDP_PVC_BASE) {
      ClusterCommandExecRequest request = ClusterCommandExecRequest.builder()
          .managedClusterId(managedClusterId)
          .commandTypeId(ClusterCommandTypeId.COMPONENT_VERSION_SCAN.type)
          .build();
      // No result comes back here, and the scan is left to listeners of ClusterCommandExecRequest.
      applicationEventPublisher.publishEvent(request);
    }
  }
}
