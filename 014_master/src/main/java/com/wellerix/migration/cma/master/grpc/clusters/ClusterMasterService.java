/*
 * Handles a cluster refresh on the master by publishing a request instead of changing the cluster
 * itself. refreshCluster loads the cluster and publishes a CommandExecRequestEvent for a
 * REFRESH_CLUSTER command on that managed cluster. The bean takes priority only when
 * cma.instance.type is master, and all other cluster behaviour is inherited from
 * SourceClusterService.
 */
package com.wellerix.migration.cma.master.grpc.clusters;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.clusters.ClusterClientService;
import com.wellerix.migration.cma.master.commons.clusters.endpoints.ClusterEndpointService;
import com.wellerix.migration.cma.master.commons.commands.ClusterCommandTypeId;
import com.wellerix.migration.cma.master.commons.commands.CommandExecRequestEvent;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.core.clusters.ClusterRepository;
import com.wellerix.migration.cma.master.core.credentials.CredentialService;
import com.wellerix.migration.cma.master.core.sources.clusters.SourceClusterService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.sql.init.dependency.DependsOnDatabaseInitialization;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Cluster service used on a master instance. Refreshing a cluster publishes a refresh command
 * request for the managed cluster.
 */
@Service
@Primary
@DependsOnDatabaseInitialization
@ConditionalOnProperty(prefix = "cma.instance", name = "type", havingValue = "master")
public class ClusterMasterService extends SourceClusterService {

  /**
   * Every dependency is passed unchanged to the superclass; refreshCluster later uses the
   * inherited applicationEventPublisher field.
   */
  public ClusterMasterService(
      ClusterRepository clusterRepository,
      ClusterClientService clusterClientService,
      ApplicationEventPublisher applicationEventPublisher,
      CredentialService credentialService,
      ApplicationProperties applicationProperties,
      ClusterEndpointService clusterEndpointService) {
    super(
        clusterRepository,
        clusterClientService,
        applicationEventPublisher,
        credentialService,
        applicationProperties,
        clusterEndpointService);
  }

  /**
   * Runs the lookup and the event publication in one transaction and returns the cluster as
   * loaded, without modifying it here.
   */
  @Override
  @Transactional
  public Cluster refreshCluster(Long serverId, String clusterName) {
    // The event's managed cluster key copies the loaded cluster's two ids; for example, serverId 3
    // and clusterId 7 give the key (3, 7).
    Cluster cluster = getClusterInternal(serverId, clusterName);
    // request a refresh command for the managed cluster
    applicationEventPublisher.publishEvent(
        CommandExecRequestEvent.builder()
            .source(this)
            .managedClusterId(
                ManagedClusterPK.builder()
                    .serverId(cluster.getServerId())
                    .clusterId(cluster.getClusterId())
                    .build())
            .sourceCommandTypeId(ClusterCommandTypeId.REFRESH_CLUSTER.type)
            .build());
    return cluster;
  }
}
