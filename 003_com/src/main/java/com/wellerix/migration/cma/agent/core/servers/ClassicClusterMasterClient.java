/*
 * Carries out the agent's side of the classic cluster provider contract by forwarding one
 * operation to the master over gRPC. Only saveOnpremClassicCluster does real work: it copies the
 * cluster and server ids and the CRN into a request, makes a blocking call, and turns the reply
 * into a ClassicCluster. The other two methods always throw NotImplementedException, so any caller
 * on the agent must use only the save path.
 */
package com.wellerix.migration.cma.agent.core.servers;

import com.wellerix.migration.cma.master.commons.clusters.ClassicClusterProvider;
import com.wellerix.migration.cma.master.commons.domain.ccm.ClassicCluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterLocationType;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master_agent.v1.ManagedClusterId;
import com.wellerix.migration.cma.master_agent.v1.ManagedClusterServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.SaveOnpremClassicClusterRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveOnpremClassicClusterResponse;

import java.util.Optional;

import net.devh.boot.grpc.client.inject.GrpcClient;

import org.apache.commons.lang3.NotImplementedException;
import org.springframework.stereotype.Component;

@Component
public class ClassicClusterMasterClient implements ClassicClusterProvider {
  /**
   * Blocking stub, so each call holds the calling thread until the master answers or the call
   * fails.
   */
  private final ManagedClusterServiceGrpc.ManagedClusterServiceBlockingStub managedClusterServiceBlockingStub;

  /**
   * Spring injects the stub bound to the gRPC client channel named "cma-master".
   */
  public ClassicClusterMasterClient(@GrpcClient("cma-master") ManagedClusterServiceGrpc.ManagedClusterServiceBlockingStub managedClusterServiceBlockingStub) {
    this.managedClusterServiceBlockingStub = managedClusterServiceBlockingStub;
  }

  public ClassicCluster getOrCreateCloudClassicCluster(ManagedCluster registeredClassicCluster,
      ManagedCluster pcApiServer, Long transitionId) {
    // Always throws; creating a public classic cluster is not possible from the agent.
    throw new NotImplementedException("Agent cannot create public classic cluster");
  }

  @Override
  public ClassicCluster saveOnpremClassicCluster(ManagedCluster registeredClassicCluster, String crn) {
    // call cma master grpc interface SaveOnpremClassicClusterRequest
    SaveOnpremClassicClusterRequest saveClassicClusterRequest = SaveOnpremClassicClusterRequest.newBuilder()
            .setManagedClusterId(ManagedClusterId.newBuilder().setClusterId(registeredClassicCluster.getManagedClusterId().getClusterId())
                    .setServerId(registeredClassicCluster.getManagedClusterId().getServerId()))
            .setCrn(crn).build();
    // Nothing here catches a failure of this call, so it reaches the caller. A blank name in the
    // reply makes the method return null instead of a cluster. Otherwise the result takes its ids
    // and location type from the registered cluster, the CRN from the argument, and only the name
    // from the reply.
    SaveOnpremClassicClusterResponse response = managedClusterServiceBlockingStub.saveOnpremClassicCluster(saveClassicClusterRequest);

    // pack response to ClassicCluster
    return !response.getName().isBlank() ? ClassicCluster.builder().clusterId(registeredClassicCluster.getClusterId())
            .clusterLocationType(registeredClassicCluster.getClusterTypeId().getClusterLocationType())
            .serverId(registeredClassicCluster.getServerId())
            .crn(crn)
            .name(response.getName()).build() : null;
  }

  public Optional<ClassicCluster> getClassicCluster(ManagedCluster registeredClassicCluster,
      ClusterLocationType clusterLocationType) {
    // Always throws; nothing on the agent reads a public classic cluster through this provider.
    throw new NotImplementedException("Agent don't need get public classic cluster");
  }
}
