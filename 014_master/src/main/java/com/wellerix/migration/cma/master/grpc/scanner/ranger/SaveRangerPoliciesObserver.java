/*
 * Handles one client stream of SavePoliciesRequest batches for a single cluster. Each onNext call
 * saves the batch's service definitions, identity names and mapped policies. The first batch that
 * carries definitions, and the first that carries identities, first deletes the cluster's existing
 * records of that kind, so the stream fully replaces them. onCompleted passes every policy id
 * saved during the stream to deleteOldPoliciesForCluster, then replies with the saved count.
 * onError only forwards an INTERNAL status to the client.
 */
package com.wellerix.migration.cma.master.grpc.scanner.ranger;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.ranger.RangerIdentityType;
import com.wellerix.migration.cma.master.commons.domain.ranger.RangerPolicy;
import com.wellerix.migration.cma.master.core.ranger.RangerIdentityService;
import com.wellerix.migration.cma.master.core.ranger.RangerPolicyService;
import com.wellerix.migration.cma.master.core.ranger.RangerServiceDefinitionService;
import com.wellerix.migration.cma.master_agent.v1.ManagedClusterId;
import com.wellerix.migration.cma.master_agent.v1.Policy;
import com.wellerix.migration.cma.master_agent.v1.RangerServiceDefinition;
import com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest;
import com.wellerix.migration.cma.master_agent.v1.SavePoliciesResponse;

import io.grpc.Status;
import io.grpc.stub.StreamObserver;

import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SaveRangerPoliciesObserver implements StreamObserver<SavePoliciesRequest> {

    private final StreamObserver<SavePoliciesResponse> responseObserver;
    private final RangerPolicyService rangerPolicyService;
    private final RangerServiceDefinitionService serviceDefinitionService;
    private final RangerIdentityService rangerIdentityService;
    /**
     * Taken from the most recent non-skipped request. onCompleted uses it, so the cluster id is
     * expected to be the same across a stream.
     */
    private ManagedClusterId managedClusterId;
    /**
     * Collects ids across all batches. onCompleted needs this full set, not only the last batch.
     */
    private final List<Long> savedPolicyIds = new ArrayList<>();
    /**
     * These flags make the deletes run once per stream. Without them, every batch would wipe the
     * rows written by the batches before it.
     */
    private boolean serviceDefinitionsCleared = false;
    private boolean identitiesCleared = false;
    private int savedPolicyCount = 0;

    public SaveRangerPoliciesObserver(StreamObserver<SavePoliciesResponse> responseObserver,
                                       RangerPolicyService rangerPolicyService,
                                       RangerServiceDefinitionService serviceDefinitionService,
                                       RangerIdentityService rangerIdentityService) {
        this.responseObserver = responseObserver;
        this.rangerPolicyService = rangerPolicyService;
        this.serviceDefinitionService = serviceDefinitionService;
        this.rangerIdentityService = rangerIdentityService;
    }

    @Override
    public void onNext(SavePoliciesRequest request) {
        // A request with no policies and no service definitions is skipped entirely, even if it
        // carries user, group or role names, so those names are never saved.
        if (request == null || (request.getPoliciesCount() == 0 && request.getServiceDefinitionsCount() == 0)) {
            log.warn("Received null or empty policies request.");
            return;
        }

        this.managedClusterId = request.getManagedClusterId();
        ClusterPK sourceClusterId = ClusterPK.builder()
                .serverId(managedClusterId.getServerId())
                .clusterId(managedClusterId.getClusterId())
                .build();

        // Save service definitions
        if (request.getServiceDefinitionsCount() > 0) {
            // The cluster's old definitions are deleted only when the first batch that has
            // definitions arrives. A stream that sends none leaves the stored definitions as they
            // were.
            if (!serviceDefinitionsCleared) {
                serviceDefinitionService.deleteAllForCluster(sourceClusterId);
                serviceDefinitionsCleared = true;
            }

            for (RangerServiceDefinition serviceDef : request.getServiceDefinitionsList()) {
                serviceDefinitionService.saveServiceDefinition(
                        sourceClusterId,
                        serviceDef.getServiceName(),
                        serviceDef.getServiceType(),
                        serviceDef.getServiceJson());
            }

            log.info("Persisted {} Ranger service definitions for cluster: {}",
                    request.getServiceDefinitionsCount(), managedClusterId);
        }

        // The same clear-once rule as for service definitions, triggered by any of the three
        // identity lists.
        if (request.getUserNamesCount() > 0 || request.getGroupNamesCount() > 0 || request.getRoleNamesCount() > 0) {
            if (!identitiesCleared) {
                rangerIdentityService.deleteAllForCluster(sourceClusterId);
                identitiesCleared = true;
            }

            if (request.getUserNamesCount() > 0) {
                rangerIdentityService.saveIdentities(sourceClusterId, RangerIdentityType.USER, request.getUserNamesList());
            }

            if (request.getGroupNamesCount() > 0) {
                rangerIdentityService.saveIdentities(sourceClusterId, RangerIdentityType.GROUP, request.getGroupNamesList());
            }

            if (request.getRoleNamesCount() > 0) {
                rangerIdentityService.saveIdentities(sourceClusterId, RangerIdentityType.ROLE, request.getRoleNamesList());
            }
        }

        // Save policies
        if (request.getPoliciesCount() > 0) {
            List<RangerPolicy> policies = new ArrayList<>();
            for (Policy grpcPolicy : request.getPoliciesList()) {
                policies.add(RangerPolicyGrpcMapper.toEntity(grpcPolicy, managedClusterId));
            }

            // Each batch is saved as soon as it arrives rather than at the end of the stream, so
            // batches saved before an error stay stored.
            List<Long> batchIds = rangerPolicyService.savePoliciesAndReturnIds(policies);
            savedPolicyIds.addAll(batchIds);
            // The count comes from the returned ids, not from the request's policy count.
            savedPolicyCount += batchIds.size();

            log.trace("Saved batch of {} Ranger policies for cluster: {}",
                    request.getPoliciesCount(), managedClusterId);
        }
    }

    @Override
    public void onError(Throwable t) {
        log.error("Error occurred while saving Ranger policies", t);
        responseObserver.onError(Status.INTERNAL
                .withDescription("Failed to save Ranger policies: " + t.getMessage())
                .withCause(t)
                .asRuntimeException());
    }

    @Override
    public void onCompleted() {
        // The cleanup runs only when at least one policy was saved. A stream with no policies
        // leaves the cluster's existing policies alone instead of passing an empty id list.
        if (managedClusterId != null && !savedPolicyIds.isEmpty()) {
            ClusterPK sourceClusterId = ClusterPK.builder()
                    .serverId(managedClusterId.getServerId())
                    .clusterId(managedClusterId.getClusterId())
                    .build();
            rangerPolicyService.deleteOldPoliciesForCluster(sourceClusterId, savedPolicyIds);
        }

        log.info("Completed saving {} Ranger policies for cluster: {}", savedPolicyCount, managedClusterId);

        // The response is sent once, after the cleanup, and then the call is completed. The count
        // includes every batch in the stream.
        responseObserver.onNext(SavePoliciesResponse.newBuilder()
                .setSavedPolicyCount(savedPolicyCount)
                .build());
        responseObserver.onCompleted();
    }
}
