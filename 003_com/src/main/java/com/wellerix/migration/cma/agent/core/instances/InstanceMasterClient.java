/*
 * Exchanges instance records with the master over blocking gRPC calls. The agent's current
 * instance is sent with its id, URL and managed cluster ids, both at startup and whenever it
 * changes. At startup the master's own instance is then fetched and stored locally. It is updated
 * in place when a record with that id exists, or created as a MASTER record otherwise.
 */
package com.wellerix.migration.cma.agent.core.instances;

import com.wellerix.migration.cma.master.commons.domain.instances.CmaAgentInstance;
import com.wellerix.migration.cma.master.commons.domain.instances.CmaInstanceType;
import com.wellerix.migration.cma.master.commons.instances.CmaInstanceNotFoundException;
import com.wellerix.migration.cma.master.commons.instances.CmaInstanceProvider;
import com.wellerix.migration.cma.master_agent.v1.AgentInstance;
import com.wellerix.migration.cma.master_agent.v1.CmaInstanceServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.ManagedClusterId;
import com.wellerix.migration.cma.master_agent.v1.MasterInstance;
import com.wellerix.migration.cma.master_agent.v1.SaveAgentInstanceRequest;
import com.google.protobuf.Empty;

import lombok.extern.slf4j.Slf4j;

import net.devh.boot.grpc.client.inject.GrpcClient;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Slf4j
public class InstanceMasterClient {

    private final CmaInstanceServiceGrpc.CmaInstanceServiceBlockingStub instanceServiceBlockingStub;

    private final CmaInstanceProvider cmaInstanceProvider;

    /**
     * The stub is bound to the gRPC client channel named cma-master.
     */
    public InstanceMasterClient(@GrpcClient("cma-master") CmaInstanceServiceGrpc.CmaInstanceServiceBlockingStub instanceServiceBlockingStub, CmaInstanceProvider cmaInstanceProvider) {
        this.instanceServiceBlockingStub = instanceServiceBlockingStub;
        this.cmaInstanceProvider = cmaInstanceProvider;
    }

    @Transactional
    public void sendModifiedAgentInstance() {
        LOGGER.debug("Sending modified agent instance");
        sendAgentInstance();
        LOGGER.info("Modified agent instance is successfully sent");
    }

    private void sendAgentInstance() {
        // The current agent instance is read fresh on each send, so the latest managed cluster
        // list is what gets sent.
        CmaAgentInstance currentCmaAgentInstance = cmaInstanceProvider.getCurrentCmaInstance();
        AgentInstance.Builder agentInstanceBuilder = AgentInstance.newBuilder()
            .setId(currentCmaAgentInstance.getId())
            .setUrl(currentCmaAgentInstance.getInstanceUrl());
        // Each managed cluster key becomes one ManagedClusterId holding its server id and cluster
        // id.
        currentCmaAgentInstance.getManagedClusterIds().forEach(pk ->
            agentInstanceBuilder.addManagedClusterIds(ManagedClusterId.newBuilder()
                .setServerId(pk.getServerId())
                .setClusterId(pk.getClusterId())
                .build()));
        // With withWaitForReady the call waits for the channel to become ready instead of failing
        // at once while the master is unreachable.
        instanceServiceBlockingStub
                .withWaitForReady()
                .saveAgentInstance(SaveAgentInstanceRequest.newBuilder()
                        .setAgentInstance(agentInstanceBuilder.build())
                        .build());
    }

    /**
     * Sends the agent instance before asking for the master instance, then saves the master's
     * record locally.
     */
    public void initInstances() {
        LOGGER.info("Sending agent instance");
        sendAgentInstance();
        LOGGER.info("Sending request for master instance..");
        MasterInstance masterInstance = instanceServiceBlockingStub.withWaitForReady()
                .getMasterInstance(Empty.getDefaultInstance())
                .getMasterInstance();
        LOGGER.debug("Received master instance: {}", masterInstance);

        CmaAgentInstance cmaAgentInstance;
        try {
            // A record with the master's id is reused if present and keeps its stored instance
            // type.
            cmaAgentInstance = cmaInstanceProvider.getCmaInstance(masterInstance.getId());
        } catch (CmaInstanceNotFoundException e) {
            // With no local record, a new one is created with the master's id and marked as a
            // MASTER instance.
            cmaAgentInstance = new CmaAgentInstance();
            cmaAgentInstance.setId(masterInstance.getId());
            cmaAgentInstance.setInstanceType(CmaInstanceType.MASTER);
        }

        // The URL is overwritten on each startup, so a changed master URL replaces the stored one.
        cmaAgentInstance.setInstanceUrl(masterInstance.getUrl());
        cmaInstanceProvider.saveCmaInstances(cmaAgentInstance);
        LOGGER.info("Received master instance saved successfully");
    }
}
