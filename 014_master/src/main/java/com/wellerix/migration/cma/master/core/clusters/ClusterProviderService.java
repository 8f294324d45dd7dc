/*
 * Reads, saves and deletes clusters through ClusterRepository inside Spring transactions, and
 * publishes application events for scan requests and version updates. The public getters delegate
 * to internal methods, and saveCluster reuses getClusterInternal to choose between updating a
 * stored cluster and inserting the new one. When updating, saveCluster merges the child
 * collections into the loaded entity's existing collections and copies each scalar field over.
 */
package com.wellerix.migration.cma.master.core.clusters;

import com.wellerix.migration.cma.master.commons.clusters.BaseClusterProvider;
import com.wellerix.migration.cma.master.commons.clusters.executions.ClusterCommandExecRequest;
import com.wellerix.migration.cma.master.commons.commands.ClusterCommandTypeId;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterHost;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterService;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.clusters.services.configs.ClusterServiceConfig;
import com.wellerix.migration.cma.master.commons.sse.EventType;
import com.wellerix.migration.cma.master.commons.sse.SseEvent;

import java.util.List;
import java.util.Set;

import lombok.AllArgsConstructor;

import org.apache.commons.lang3.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.transaction.annotation.Transactional;

@AllArgsConstructor
public class ClusterProviderService extends BaseClusterProvider {

	private static final Logger LOGGER = LoggerFactory.getLogger(ClusterProviderService.class);

	protected final ClusterRepository clusterRepository;

	protected final ApplicationEventPublisher applicationEventPublisher;

	/**
	 * Unlike getCluster, this transaction is not marked read-only.
	 */
	@Transactional
	@Override
	public List<Cluster> getClusters(long serverId) {
		return getClustersInternal(serverId);
	}

    protected List<Cluster> getClustersInternal(long serverId) {
        return clusterRepository.findAllByServerId(serverId);
    }

	@Transactional(readOnly = true)
	@Override
	public Cluster getCluster(Long serverId, String clusterId) {
		return getClusterInternal(serverId, clusterId);
	}

	@Override
	protected Cluster getClusterInternal(Long serverId, String clusterId) {
		return clusterRepository.findById(ClusterPK.builder()
						.serverId(serverId)
						.clusterId(clusterId)
						.build())
				.orElseThrow(() -> new ClusterNotFoundException(serverId, clusterId));
	}

	@Transactional
	@Override
	public Cluster saveCluster(Cluster newCluster) {
		Cluster cluster;
		try {
			// Loading the stored entity first lets the merge below keep its identity and child
			// rows, instead of saving a detached copy.
			cluster = getClusterInternal(newCluster.getServerId(), newCluster.getClusterId());

			// Clear and refill the existing hosts collection instead of replacing it
			Set<ClusterHost> oldHosts = cluster.getHosts();
			// If the stored host set is null, the incoming set is attached as it is; otherwise the
			// existing set is cleared and refilled, leaving it empty when the new hosts are null.
			if (oldHosts != null) {
				oldHosts.clear(); 
				if (newCluster.getHosts() != null) {
					cluster.getHosts().addAll(newCluster.getHosts());
				} 
			} else {
				cluster.setHosts(newCluster.getHosts());
			}

            // Special handling for services collection
            List<ClusterService> existingServices = cluster.getServices();
            if (existingServices != null) {
                // If we have new services to add/update
                if (newCluster.getServices() != null) {

                    // Update existing services
                    for (ClusterService newSvc : newCluster.getServices()) {

                        // Services are matched by name, and only the first match is used. For
                        // example, if the stored services are A and B and the new ones are B and
                        // C, B is updated in place, C is appended, and A is removed in the step
                        // below.
                        existingServices.stream()
                                .filter(s -> s.getServiceName()
                                        .equals(newSvc.getServiceName()))
                                .findFirst()
                                .ifPresentOrElse(existing -> {
								// Update the existing entity in place to keep its ID
									existing.setServiceType(newSvc.getServiceType());
									existing.setServiceLink(newSvc.getServiceLink());
									existing.setServiceVersion(newSvc.getServiceVersion());
									existing.setProcessUserName(newSvc.getProcessUserName());
									existing.setKerberosPrincipalName(newSvc.getKerberosPrincipalName());
								},
                                        () -> existingServices.add(newSvc));
                    }

                    // Remove services that are no longer present
                    existingServices.removeIf(s -> newCluster.getServices()
                            .stream()
                            .noneMatch(n -> n.getServiceName()
                                    .equals(s.getServiceName())));
                } else {
                    // If no services in new cluster, clear all services
                    existingServices.clear();
                }
            } else {
                // If no existing services, just set the new ones
                cluster.setServices(newCluster.getServices());
            }

			// Special handling for clusterServiceConfigs collection
			List<ClusterServiceConfig> oldClusterServiceConfigs = cluster.getClusterServiceConfigs();
			if (oldClusterServiceConfigs != null) {
				// Unlike services, the configs are not matched: all existing rows are removed and
				// the incoming list is added in their place.
				cluster.getClusterServiceConfigs().clear(); // remove all
				if (newCluster.getClusterServiceConfigs() != null) {
					cluster.getClusterServiceConfigs().addAll(newCluster.getClusterServiceConfigs()); //re-create all ;)
				}
			} else {
				cluster.setClusterServiceConfigs(newCluster.getClusterServiceConfigs());
			}

			// Each scalar is copied as given, so a null in newCluster overwrites the stored value.
			cluster.setSourceVersion(newCluster.getSourceVersion());
			cluster.setCurrentVersion(newCluster.getCurrentVersion());
			cluster.setKerberized(newCluster.getKerberized());
			cluster.setClusterPlatform(newCluster.getClusterPlatform());
			cluster.setClusterStatus(newCluster.getClusterStatus());
			cluster.setHiveWarehouseDir(newCluster.getHiveWarehouseDir());
			cluster.setHiveMetastoreDatabasePassword(newCluster.getHiveMetastoreDatabasePassword());
			cluster.setHbaseRootDir(newCluster.getHbaseRootDir());
			cluster.setClusterManagerLink(newCluster.getClusterManagerLink());
			cluster.setRuntimeVersion(newCluster.getRuntimeVersion());
			cluster.setClouderaRuntimeVersion(newCluster.getClouderaRuntimeVersion());
			cluster.setClouderaRuntimeFullVersion(newCluster.getClouderaRuntimeFullVersion());
			cluster.setHdfsNamespace(newCluster.getHdfsNamespace());

		} catch (ClusterNotFoundException e) {
			// Only a missing cluster falls through to this branch; the incoming object is then
			// saved unchanged as a new row.
			cluster = newCluster;
		}
		// The saved entity returned by the repository is returned, covering both the update and
		// the insert branch.
		return clusterRepository.save(cluster);
	}

	@Transactional
	public void deleteClusters(List<ClusterPK> clusterIds) {
		LOGGER.debug("deleteClusters: {}", clusterIds);
		// Each key is deleted separately, in list order, within the one transaction.
		clusterIds.forEach(clusterRepository::deleteById);
	}

	@Transactional
	@Override
	public void deleteClusters(Long serverId) {
		LOGGER.debug("delete clusters by serverId: {}", serverId);
		clusterRepository.deleteByServerId(serverId);
	}

	@Transactional
	@Override
	public void deleteCluster(Long serverId, String clusterId) {
		LOGGER.debug("delete cluster by serverId: {} and clusterId: {}", serverId, clusterId);
		clusterRepository.deleteById(ClusterPK.builder().serverId(serverId).clusterId(clusterId).build());
		// Flushing sends the delete to the database now instead of at commit, so later work in the
		// same transaction sees it gone.
		clusterRepository.flush();
	}

	public void scanComponentVersion(ManagedClusterPK managedClusterId) {
		// This only publishes a component-version scan request event for listeners to handle;
		// nothing is run or saved here.
		ClusterCommandExecRequest request = ClusterCommandExecRequest.builder()
				.managedClusterId(managedClusterId)
				.commandTypeId(ClusterCommandTypeId.COMPONENT_VERSION_SCAN.type)
				.build();
		applicationEventPublisher.publishEvent(request);
	}

	@Override
	protected void publishComponentVersionUpdateState(Cluster sourceCluster) {
		// Any failure is logged and not rethrown, so a publishing error never aborts the caller's
		// version update.
		try {
			var event = SseEvent.builder()
					.source(this)
					.eventType(EventType.CLUSTER_SERVICE_VERSION_UPDATED)
					.payload(ClusterViewMapper.toClusterView(sourceCluster))
					.build();
			applicationEventPublisher.publishEvent(event);
		} catch (Exception e) {
			LOGGER.error("An error occurred while publishing the source components version update!", e);
		}
	}

	@Override
	public Cluster refreshCluster(Long serverId, String clusterName) {
		throw new NotImplementedException("Refresh cluster not yet implemented!");
	}
}
