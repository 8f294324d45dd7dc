package com.wellerix.migration.cma.agent.core.servers;

import com.wellerix.migration.cma.master_agent.v1.ClusterServerServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.GenerateServerIdRequest;
import com.wellerix.migration.cma.master_agent.v1.GenerateServerIdResponse;

import jakarta.validation.constraints.NotBlank;

import lombok.extern.slf4j.Slf4j;

import net.devh.boot.grpc.client.inject.GrpcClient;

import org.springframework.stereotype.Service;
import org.springframework.validation.annotation.Validated;

/**
 * Client to perform cluster server actions on cma-master using grpc
 */
@Validated
@Service
@Slf4j
public class ClusterServerServiceClient {

  /**
   * A blocking stub, so each call waits for the master's reply on the calling thread.
   */
  private final ClusterServerServiceGrpc.ClusterServerServiceBlockingStub clusterServerServiceBlockingStub;

  /**
   * The stub is bound to the gRPC client channel configured under the name "cma-master".
   */
  public ClusterServerServiceClient(
      @GrpcClient("cma-master")
          ClusterServerServiceGrpc.ClusterServerServiceBlockingStub clusterServerServiceBlockingStub) {
    this.clusterServerServiceBlockingStub = clusterServerServiceBlockingStub;
  }

  /**
   * Requests a new server id for the given server URL
   *
   * @param serverUrl the server URL
   * @return a long server id
   */
  public long generateClusterServerId(@NotBlank String serverUrl) {
    GenerateServerIdResponse response = clusterServerServiceBlockingStub.generateServerId(
        GenerateServerIdRequest.newBuilder().setServerUrl(serverUrl).build());
    // If the master leaves the id unset, protobuf returns 0 here.
    return response.getServerId();
  }
}
