/*
 * Master-side gRPC service, created only when cma.instance.type is master and after database
 * initialization. Agents use it to register themselves and to learn about the master.
 * saveAgentInstance loads the stored agent by id, or starts a new record if none exists. It then
 * applies the URL and managed clusters from the request and marks the record as an online agent.
 * Finally it saves the record, publishes an AgentConnectedEvent and replies with an empty message.
 * getMasterInstance returns the id and URL of the instance this process runs as.
 */
package com.wellerix.migration.cma.master.grpc.instances;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.instances.CmaAgentInstance;
import com.wellerix.migration.cma.master.commons.domain.instances.CmaInstanceStatus;
import com.wellerix.migration.cma.master.commons.domain.instances.CmaInstanceType;
import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.master.commons.instances.AgentConnectedEvent;
import com.wellerix.migration.cma.master.commons.instances.CmaInstanceNotFoundException;
import com.wellerix.migration.cma.master.commons.instances.CmaInstanceProvider;
import com.wellerix.migration.cma.master_agent.v1.CmaInstanceServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.GetMasterInstanceResponse;
import com.wellerix.migration.cma.master_agent.v1.MasterInstance;
import com.wellerix.migration.cma.master_agent.v1.SaveAgentInstanceRequest;
import com.google.protobuf.Empty;

import io.grpc.stub.StreamObserver;

import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.devh.boot.grpc.server.service.GrpcService;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.sql.init.dependency.DependsOnDatabaseInitialization;
import org.springframework.context.ApplicationEventPublisher;

@Slf4j
@GrpcService
@ConditionalOnProperty(
        prefix = "cma.instance",
        name = "type",
        havingValue = "master"
)
@DependsOnDatabaseInitialization
@RequiredArgsConstructor
public class InstanceMasterService extends CmaInstanceServiceGrpc.CmaInstanceServiceImplBase {

    private final CmaInstanceProvider cmaInstanceProvider;
    private final ApplicationEventPublisher eventPublisher;

    @Override
    public void saveAgentInstance(
            SaveAgentInstanceRequest request,
            StreamObserver<Empty> responseObserver
    ) {
        LOGGER.debug("received agent instance to be saved: {}", request.getAgentInstance());
        // A blank id is rejected by throwing before any lookup, and nothing is sent through the
        // observer.
        if (StringUtils.isBlank(request.getAgentInstance().getId())) {
            throw new ValidationException("Agent instance id is required");
        }
        CmaAgentInstance cmaAgentInstance;
        try {
            // An unknown id is not an error: a new instance holding only that id is built and
            // saved below.
            cmaAgentInstance = cmaInstanceProvider
                    .getCmaInstance(request.getAgentInstance().getId());
        } catch (CmaInstanceNotFoundException ex) {
            var cmaInstance = new CmaAgentInstance();
            cmaInstance.setId(request.getAgentInstance().getId());
            cmaAgentInstance = cmaInstance;
        }
        var agentInstance = request.getAgentInstance();
        // The URL is overwritten only when the request sets it, so an agent that reconnects
        // without a URL keeps the stored one.
        if (agentInstance.hasUrl()) {
            cmaAgentInstance.setInstanceUrl(agentInstance.getUrl());
        }
        // A non-empty list replaces all stored clusters. Otherwise a set single managedClusterId
        // replaces them with one entry, and if neither is present the stored clusters are kept.
        // Example: stored {A, B} with a request list [C] gives {C}.
        final var managedClusterIds = agentInstance.getManagedClusterIdsList();
        if (!managedClusterIds.isEmpty()) {
            cmaAgentInstance.getManagedClusterIds().clear();
            for(var managedCluster : managedClusterIds) {
                cmaAgentInstance.addManagedCluster(ManagedClusterPK.builder()
                            .serverId(managedCluster.getServerId())
                            .clusterId(managedCluster.getClusterId())
                            .build());
            }
        } else if (agentInstance.hasManagedClusterId()) {
            var managedCluster = agentInstance.getManagedClusterId();
            cmaAgentInstance.getManagedClusterIds().clear();
            cmaAgentInstance.addManagedCluster(ManagedClusterPK.builder()
                    .serverId(managedCluster.getServerId())
                    .clusterId(managedCluster.getClusterId())
                    .build());
        }
        // Type and status are set on every save, so a record stored with another status becomes
        // ONLINE again.
        cmaAgentInstance.setInstanceType(CmaInstanceType.AGENT);
        cmaAgentInstance.setStatus(CmaInstanceStatus.ONLINE);
        cmaInstanceProvider.saveCmaInstances(cmaAgentInstance);
        // The event is published only after the save call returns, and the reply follows it.
        eventPublisher.publishEvent(new AgentConnectedEvent(cmaAgentInstance));
        responseObserver.onNext(Empty.getDefaultInstance());
        responseObserver.onCompleted();
    }

    @Override
    public void getMasterInstance(
            Empty request, StreamObserver<GetMasterInstanceResponse> responseObserver) {
        // A missing instance URL is sent as an empty string, because protobuf string setters
        // reject null.
        var currentCmaAgentInstance = cmaInstanceProvider.getCurrentCmaInstance();
        responseObserver.onNext(GetMasterInstanceResponse.newBuilder()
                .setMasterInstance(MasterInstance.newBuilder()
                        .setId(currentCmaAgentInstance.getId())
                        .setUrl(Optional.ofNullable(currentCmaAgentInstance.getInstanceUrl())
                                .orElse(""))
                        .build())
                .build());
        responseObserver.onCompleted();
    }
}
