/*
 * Pushes managed-cluster state from this agent to the master whenever a SyncManagedClusterEvent is
 * handled. The handler first sends the modified agent instance. It then loads each targeted
 * managed cluster through ManagedClusterService and saves it on the master through
 * ManagedClusterMasterClient. It handles one cluster when the event carries an id, and otherwise
 * every cluster id listed on the current CMA instance.
 */
package com.wellerix.migration.cma.agent.core.clusters;

import com.wellerix.migration.cma.agent.core.instances.InstanceMasterClient;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.instances.CmaInstanceProvider;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.event.TransactionalEventListener;

@Service
@RequiredArgsConstructor
public class ManagedClusterSynchronizer {

    private static final Logger LOGGER = LoggerFactory.getLogger(ManagedClusterSynchronizer.class);

    private final ManagedClusterService managedClusterService;
    private final InstanceMasterClient instanceMasterClient;
    private final ManagedClusterMasterClient managedClusterMasterClient;
    private final CmaInstanceProvider cmaInstanceProvider;

    /**
     * With the default phase, this transactional listener runs after the publishing transaction
     * commits, so the entities it reads are already stored. REQUIRES_NEW gives the handler its own
     * transaction for those reads.
     */
    @TransactionalEventListener
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void synchronizeManagedCluster(SyncManagedClusterEvent event) {
        instanceMasterClient.sendModifiedAgentInstance();

        if (event.getManagedClusterId().isPresent()) {
            // Sync specific managed cluster
            var clusterId = event.getManagedClusterId().get();
            LOGGER.info("Synchronizing specific managed cluster: {}", clusterId);

            var managedCluster = managedClusterService.getManagedCluster(clusterId);
            syncSingleCluster(managedCluster);

        } else {
            // Sync all managed clusters for current agent
            LOGGER.info("Synchronizing all managed clusters for current agent");

            var agent = cmaInstanceProvider.getCurrentCmaInstance();
            // A listed id with no stored record throws ManagedClusterNotFoundException and ends
            // the loop, so the remaining clusters are not synchronized for this event.
            for (var clusterId : agent.getManagedClusterIds()) {
                var managedCluster = managedClusterService.getManagedCluster(clusterId);
                syncSingleCluster(managedCluster);
            }
        }
    }

    private void syncSingleCluster(ManagedCluster managedCluster) {
        LOGGER.debug("Syncing managed cluster: serverId={}, clusterId={}",
                managedCluster.getServerId(),
                managedCluster.getClusterId());

        managedClusterMasterClient.saveManagedCluster(managedCluster);
    }
}
