/*
 * Starts Replication Manager cluster registration for a managed on-prem cluster by publishing a
 * ClusterCommandExecRequest of type RM_CLUSTER_REGISTRATION as a Spring application event, leaving
 * the work to whichever listeners handle that event.
 */
package com.wellerix.migration.cma.master.core.replicationmanager;

import com.wellerix.migration.cma.master.commons.clusters.executions.ClusterCommandExecRequest;
import com.wellerix.migration.cma.master.commons.commands.ClusterCommandTypeId;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;

import lombok.RequiredArgsConstructor;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ReplicationManagerAppClusterRegister {
    private final ApplicationEventPublisher applicationEventPublisher;

    public void startRmClusterRegistration(ManagedClusterPK onPremManagedClusterId, ClusterTypeId targetClusterTypeId) {
        // Only a CDP_PVC_BASE target triggers registration. For any other target type, null
        // included, the method returns without publishing anything.
        if (targetClusterTypeId == ClusterTypeId.CDP_PVC_BASE) {
            ClusterCommandExecRequest onPremClusterCommandExecRequest = ClusterCommandExecRequest.builder()
                    .managedClusterId(onPremManagedClusterId)
                    .commandTypeId(ClusterCommandTypeId.RM_CLUSTER_REGISTRATION.type)
                    .build();

            applicationEventPublisher.publishEvent(onPremClusterCommandExecRequest);
        }
    }
}
