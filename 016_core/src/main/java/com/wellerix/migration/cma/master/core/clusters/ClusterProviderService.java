/*
 * Keeps source clusters in storage and publishes cluster-related application events. Reads go
 * through protected Internal methods, which the transactional public methods wrap, so subclasses
 * can reuse the lookups. saveCluster works as an upsert: if a cluster with the same server and
 * cluster id exists, the new state is merged into the loaded entity instead of replacing it. Hosts
 * and service configs are swapped in the existing collections, services are matched by name, and
 * scalar fields are overwritten. The delete methods forward to the repository.
 * scanComponentVersion and publishComponentVersionUpdateState only publish events for other
 * listeners to handle.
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

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.NotImplementedException;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.transaction.annotation.Transactional;

@RequiredArgsConstructor
@Slf4j
public class ClusterProviderService extends BaseClusterProvider {

	/**
	 * Persists clusters by their composite server-and-cluster key.
	 */
	protected final ClusterRepository clusterRepository;

	/**
	 * Carries both the scan request and the SSE update events.
	 */
	protected final ApplicationEventPublisher applicationEventPublisher;

	@Transactional
	public List<Cluster> getClusters(long serverId) {
		return getClustersInternal(serverId);
	}

	/**
	 * Returns every cluster stored for the server, or an empty list if there are none.
	 */
	protected List<Cluster> getClustersInternal(long serverId) {
		return clusterRepository.findAllByServerId(serverId);
	}

	@Transactional(readOnly = true)
	public Cluster getCluster(Long serverId, String clusterId) {
		return getClusterInternal(serverId, clusterId);
	}

	/**
	 * Builds the composite key from both ids and throws ClusterNotFoundException when no row
	 * matches. saveCluster relies on that exception to tell insert from update.
	 */
	protected Cluster getClusterInternal(Long serverId, String clusterId) {
		return clusterRepository.findById(ClusterPK.builder().serverId(serverId).clusterId(clusterId).build()).orElseThrow(() -> new ClusterNotFoundException(serverId, clusterId));
	}

	/**
	 * Returns the entity that the repository save returns, which callers should use instead of
	 * newCluster.
	 */
	@Transactional
	public Cluster saveCluster(Cluster newCluster) {

		Cluster cluster;

		try {
			cluster = getClusterInternal(newCluster.getServerId(), newCluster.getClusterId());

			// The existing host set is cleared and refilled rather than replaced, so the loaded
			// entity keeps the same collection instance. If the new hosts are null, the cluster
			// ends up with an empty set.
			Set<ClusterHost> oldHosts = cluster.getHosts();
			if (oldHosts != null) {
				oldHosts.clear();
				if (newCluster.getHosts() != null) {
					cluster.getHosts().addAll(newCluster.getHosts());
				}
			}
			else {
				cluster.setHosts(newCluster.getHosts());
			}

			// Services are merged by name. For example, existing [HDFS, HIVE] and new [HIVE, YARN]
			// give HIVE updated in place, YARN appended and HDFS removed. Service names must be
			// non-null, or equals throws.
			List<ClusterService> existingServices = cluster.getServices();

			if (existingServices != null) {
				if (newCluster.getServices() != null) {
					for (ClusterService newSvc : newCluster.getServices()) {

						existingServices.stream()
								.filter(s -> s.getServiceName()
										.equals(newSvc.getServiceName()))
								.findFirst()
								.ifPresentOrElse(existing -> {

									// Only these five fields are copied onto a matched service;
									// its other fields keep their stored values.
									existing.setServiceType(newSvc.getServiceType());
									existing.setServiceLink(newSvc.getServiceLink());
									existing.setServiceVersion(newSvc.getServiceVersion());
									existing.setProcessUserName(newSvc.getProcessUserName());
									existing.setKerberosPrincipalName(newSvc.getKerberosPrincipalName());
								}, () -> existingServices.add(newSvc));
					}

					// Runs after the loop, so services appended above are kept, because their
					// names appear in the new list.
					existingServices.removeIf(s -> newCluster.getServices().stream().noneMatch(n -> n.getServiceName().equals(s.getServiceName())));
				}
				else {

					// Null new services mean the cluster keeps no services, but the list instance
					// itself stays.
					existingServices.clear();
				}
			}
			else {
				cluster.setServices(newCluster.getServices());
			}

			// Handled like hosts: cleared and refilled in place, or assigned when no list was
			// loaded.
			List<ClusterServiceConfig> oldClusterServiceConfigs = cluster.getClusterServiceConfigs();
			if (oldClusterServiceConfigs != null) {
				cluster.getClusterServiceConfigs().clear();
				if (newCluster.getClusterServiceConfigs() != null) {
					cluster.getClusterServiceConfigs().addAll(newCluster.getClusterServiceConfigs());
				}
			} else {
				cluster.setClusterServiceConfigs(newCluster.getClusterServiceConfigs());
			}

			// Scalar fields are overwritten unconditionally, so a null in newCluster clears the
			// stored value.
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
		}

		catch (ClusterNotFoundException e) {
			// No stored cluster exists, so the new object is saved as given.
			cluster = newCluster;
		}

		cluster = clusterRepository.save(cluster);

		return cluster;
	}

	@Transactional
	public void deleteClusters(List<ClusterPK> clusterIds) {
		LOGGER.debug("deleteClusters: {}", clusterIds);
		// Deletes each key in list order; an empty list does nothing.
		clusterIds.forEach(clusterRepository::deleteById);
	}

	@Transactional
	public void deleteClusters(Long serverId) {
		LOGGER.debug("delete clusters by serverId: {}", serverId);
		clusterRepository.deleteByServerId(serverId);
	}

	@Transactional
	public void deleteCluster(Long serverId, String clusterId) {
		LOGGER.debug("delete cluster by serverId: {} and clusterId: {}", serverId, clusterId);
		clusterRepository.deleteById(ClusterPK.builder().serverId(serverId).clusterId(clusterId).build());
		// Flushing sends the delete to the database inside this transaction instead of waiting for
		// commit.
		clusterRepository.flush();
	}

	/**
	 * Only publishes a scan request event and does not wait for the scan; the result is handled
	 * elsewhere, for example by the component-version importer.
	 */
	public void scanComponentVersion(ManagedClusterPK managedClusterId) {

		ClusterCommandExecRequest request = ClusterCommandExecRequest.builder()
				.managedClusterId(managedClusterId)
				.commandTypeId(ClusterCommandTypeId.COMPONENT_VERSION_SCAN.type).build();

		this.applicationEventPublisher.publishEvent(request);
	}

	/**
	 * Publishing failures are logged and swallowed, so they never interrupt the caller's update.
	 */
	protected void publishComponentVersionUpdateState(Cluster sourceCluster) {

		try {
			this.applicationEventPublisher.publishEvent(SseEvent.builder()
					.source(this)
					.eventType(EventType.CLUSTER_SERVICE_VERSION_UPDATED)
					.payload(ClusterViewMapper.toClusterView(sourceCluster))
					.build());
		} catch (Exception e) {
			LOGGER.error("An error occurred while publishing the source components version update!", e);
		}
	}
	/**
	 * Always throws, whatever the arguments.
	 */
	public Cluster refreshCluster(Long serverId, String clusterName) {
		throw new NotImplementedException("Refresh cluster not yet implemented!");
	}

}
