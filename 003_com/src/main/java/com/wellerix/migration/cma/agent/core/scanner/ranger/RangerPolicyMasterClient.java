/*
 * Sends a cluster's Ranger scan results to the master over a client-streaming gRPC savePolicies
 * call. savePolicies converts the policies with the supplied mapper and the service definitions
 * with buildServiceDefinitions. It splits the policies into batches of partitionSize and streams
 * one request per batch, attaching the service definitions and the user, group and role names only
 * to the first. After completing the stream it waits on a SaveRangerPoliciesResponseObserver,
 * rethrows any reported error as ApiException, and returns the saved count the observer holds.
 */
package com.wellerix.migration.cma.agent.core.scanner.ranger;

import com.wellerix.migration.cma.agent.core.clusters.ManagedClusterMapper;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master_agent.v1.Policy;
import com.wellerix.migration.cma.master_agent.v1.PolicyScanServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.RangerServiceDefinition;
import com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.grpc.stub.StreamObserver;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import net.devh.boot.grpc.client.inject.GrpcClient;

import org.apache.commons.collections4.ListUtils;
import org.springframework.stereotype.Component;

@Component
@Slf4j
public class RangerPolicyMasterClient {

  /**
   * Asynchronous stub for the master's policy scan service, injected through the cma-master gRPC
   * client configuration.
   */
  private final PolicyScanServiceGrpc.PolicyScanServiceStub policyScanServiceStub;
  private final ObjectMapper objectMapper;
  private final int partitionSize;

  public RangerPolicyMasterClient(@GrpcClient("cma-master") PolicyScanServiceGrpc.PolicyScanServiceStub policyScanServiceStub,
      ObjectMapper objectMapper, RangerScannerProperties rangerScannerProperties) {
    this.policyScanServiceStub = policyScanServiceStub;
    this.objectMapper = objectMapper;
    // The batch size falls back to 100 when the property is unset.
    this.partitionSize = Optional.ofNullable(rangerScannerProperties.partitionSize()).orElse(100);
  }

  /**
   * Converts raw Ranger policies and service definitions to gRPC messages, then sends them
   * using a client-streaming savePolicies call with partitioning.
   *
   * @return number of saved policies
   */
  public int savePolicies(ManagedClusterPK managedClusterId,
                          List<Map<String, Object>> policies,
                          List<Map<String, Object>> serviceDefinitions,
                          RangerPolicyGrpcMapper mapper,
                          List<String> users, List<String> groups, List<String> roles) {
    // One builder is reused for every message; its managed cluster id is set once and survives the
    // per-batch clears below.
    SavePoliciesRequest.Builder builder = SavePoliciesRequest.newBuilder()
        .setManagedClusterId(ManagedClusterMapper.toManagedClusterId(managedClusterId));
    // Definitions are built once, before the stream opens, rather than once for each batch.
    List<RangerServiceDefinition> protoServiceDefs = buildServiceDefinitions(serviceDefinitions);

    SaveRangerPoliciesResponseObserver responseObserver = new SaveRangerPoliciesResponseObserver();
    // Opening the call returns the request side of the stream, while responses arrive on
    // responseObserver.
    StreamObserver<SavePoliciesRequest> requestStreamObserver = policyScanServiceStub.savePolicies(responseObserver);

    if (policies != null && !policies.isEmpty()) {
      List<Policy> protoPolicies = policies.stream()
          .map(mapper::toProto)
          .toList();
      // Uses ceiling division: 250 policies with partitionSize 100 gives (250 + 99) / 100 = 3
      // batches, of 100, 100 and 50.
      log.trace("Sending {} Ranger policies in {} partitions.", protoPolicies.size(), (protoPolicies.size() + partitionSize - 1) / partitionSize);
      List<List<Policy>> partitions = ListUtils.partition(protoPolicies, partitionSize);

      for (int i = 0; i < partitions.size(); i++) {
        // Clears the previous batch's repeated fields so each request carries only its own
        // policies, while the cluster id stays set.
        builder.clearPolicies();
        builder.clearServiceDefinitions();
        builder.clearUserNames();
        builder.clearGroupNames();
        builder.clearRoleNames();
        builder.addAllPolicies(partitions.get(i));
        // Service definitions and principals are sent only with the first partition
        if (i == 0) {
          builder.addAllServiceDefinitions(protoServiceDefs);
          builder.addAllUserNames(users);
          builder.addAllGroupNames(groups);
          builder.addAllRoleNames(roles);
        }
        requestStreamObserver.onNext(builder.build());
      }
    } else {
      // With no policies, a single request still carries the definitions and principals, so the
      // master always receives at least one message.
      log.trace("No Ranger policies to send, sending empty result for cluster: {}", managedClusterId);
      builder.addAllServiceDefinitions(protoServiceDefs);
      builder.addAllUserNames(users);
      builder.addAllGroupNames(groups);
      builder.addAllRoleNames(roles);
      requestStreamObserver.onNext(builder.build());
    }

    // The request stream is completed before waiting on the observer, because a client-streaming
    // call is answered only after the client finishes sending.
    requestStreamObserver.onCompleted();
    responseObserver.awaitCompletion();

    // An error recorded by the observer becomes an ApiException that carries it as the cause.
    if (responseObserver.getError() != null) {
      throw new ApiException("Failed to save Ranger policies via gRPC",
          responseObserver.getError());
    }

    log.info("Saved {} Ranger policies for cluster: {}", responseObserver.getSavedPolicyCount(), managedClusterId);
    return responseObserver.getSavedPolicyCount();
  }

  /**
   * Null or empty input yields an empty list, so no definitions are attached to the request.
   */
  private List<RangerServiceDefinition> buildServiceDefinitions(List<Map<String, Object>> serviceDefinitions) {
    if (serviceDefinitions == null || serviceDefinitions.isEmpty()) {
      return List.of();
    }
    return serviceDefinitions.stream()
        .map(svc -> {
          // Casts to String, so name and type must be strings or absent; absent values become
          // empty strings below.
          String name = (String) svc.get("name");
          String type = (String) svc.get("type");
          String json;
          try {
            json = objectMapper.writeValueAsString(svc);
          } catch (JsonProcessingException e) {
            log.warn("Failed to serialize service definition for '{}': {}", name, e.getMessage());
            // A definition that cannot be serialized is still sent, with an empty JSON object as
            // its body, instead of aborting the save.
            json = "{}";
          }
          return RangerServiceDefinition.newBuilder()
              .setServiceName(name != null ? name : "")
              .setServiceType(type != null ? type : "")
              .setServiceJson(json)
              .build();
        })
        .toList();
  }
}
