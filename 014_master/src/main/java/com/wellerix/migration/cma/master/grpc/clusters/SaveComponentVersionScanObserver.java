/*
 * Gathers one client-streamed component-version scan result: each message may carry the command
 * execution id and a chunk of component JSON, and the chunks are concatenated in arrival order.
 * When the stream completes, the bytes are parsed into ComponentVersions, the execution is looked
 * up to find its managed cluster, the versions are stored, the execution is marked COMPLETED and
 * one empty response is sent. Any failure in that step marks the execution FAILED and ends the
 * call with an error.
 */
package com.wellerix.migration.cma.master.grpc.clusters;

import com.wellerix.migration.cma.master.commons.clusters.ClusterProvider;
import com.wellerix.migration.cma.master.commons.commands.ClusterCommandExecutionProvider;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecutionState;
import com.wellerix.migration.cma.master.commons.sources.clusters.ComponentVersions;
import com.wellerix.migration.cma.master_agent.v1.SaveComponentVersionRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveComponentVersionResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.grpc.stub.StreamObserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class SaveComponentVersionScanObserver implements StreamObserver<SaveComponentVersionRequest> {

    private final StreamObserver<SaveComponentVersionResponse> responseObserver;
    private final ClusterCommandExecutionProvider clusterCommandExecutionProvider;
    private final ClusterProvider clusterProvider;
    private final ByteArrayOutputStream componentJsonBytes = new ByteArrayOutputStream();
    /**
     * Stays 0 until a message with a positive id arrives; after that the most recent positive id
     * is the one used.
     */
    private long executionId;

    @Override
    public void onNext(SaveComponentVersionRequest request) {
        // Non-positive ids are ignored, so chunks that carry no id do not overwrite one received
        // earlier.
        if (request.getExecutionId() > 0) {
            executionId = request.getExecutionId();
        }
        // A chunk is valid JSON only once all chunks are joined, so parsing waits for onCompleted.
        if (!request.getComponentsJson().isEmpty()) {
            try {
                log.trace("Appending received bytes");
                componentJsonBytes.write(request.getComponentsJson().toByteArray());
            } catch (IOException e) {
                log.error("An error occurred while appending the received bytes from the component.json");
                responseObserver.onError(e);
            }
        }
    }

    @Override
    public void onError(Throwable throwable) {
        log.error("An error occurred while saving the component version scan result", throwable);
    }

    @Override
    public void onCompleted() {
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            // If no bytes arrived, Jackson fails on the empty input and control goes to the FAILED
            // branch.
            ComponentVersions componentVersions = objectMapper.readValue(componentJsonBytes.toByteArray(), ComponentVersions.class);
            ClusterCommandExecution commandExecution = clusterCommandExecutionProvider.getCommandExecution(executionId);
            clusterProvider.updateComponentVersion(commandExecution.getManagedClusterId(), componentVersions);
            clusterCommandExecutionProvider.updateClusterCommandExecution(executionId, ClusterCommandExecutionState.COMPLETED, null, null);
            responseObserver.onNext(SaveComponentVersionResponse.getDefaultInstance());
            responseObserver.onCompleted();
        } catch (Exception e) {
            log.error("An error occurred while saving the component versions", e);
            // Uses the same executionId, so a failure before any id arrived marks id 0.
            clusterCommandExecutionProvider.updateClusterCommandExecution(executionId, ClusterCommandExecutionState.FAILED, null, null);
            responseObserver.onError(e);
        }
    }

}
