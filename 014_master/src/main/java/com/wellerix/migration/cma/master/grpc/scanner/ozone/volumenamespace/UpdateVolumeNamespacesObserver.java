/*
 * Collects volume namespace updates over a whole stream and applies them in one provider call at
 * completion. Each message's VolumeNamespaceInfos are converted with VolumeNamespaceMapper and
 * appended to a list owned by this observer. When the list is non-empty, onCompleted passes it to
 * updateVolumeNamespaces, and it always replies with one Empty.
 */
package com.wellerix.migration.cma.master.grpc.scanner.ozone.volumenamespace;

import com.wellerix.migration.cma.master.commons.domain.scan.data.VolumeNamespace;
import com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.volumenamespace.VolumeNamespaceProvider;
import com.wellerix.migration.cma.master.grpc.commons.BaseStreamObserver;
import com.wellerix.migration.cma.master_agent.v1.UpdateVolumeNamespacesRequest;
import com.wellerix.migration.cma.master_agent.v1.VolumeNamespaceInfo;
import com.google.protobuf.Empty;

import io.grpc.stub.StreamObserver;

import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

/**
 * gRPC observer for updating volume namespaces; collects them across the
 * stream and updates them all on completion.
 */
@Slf4j
public class UpdateVolumeNamespacesObserver extends BaseStreamObserver<UpdateVolumeNamespacesRequest, Empty> {

    private final VolumeNamespaceProvider volumeNamespaceProvider;
    /**
     * Grows with every message and is never cleared; for example, messages carrying 3 and 2 infos
     * end in a single update call with 5 entries.
     */
    private final List<VolumeNamespace> volumeNamespacesToUpdate = new ArrayList<>();

    public UpdateVolumeNamespacesObserver(StreamObserver<Empty> responseObserver,
                                           VolumeNamespaceProvider volumeNamespaceProvider) {
        super(responseObserver);
        this.volumeNamespaceProvider = volumeNamespaceProvider;
    }

    @Override
    protected void onNextImpl(UpdateVolumeNamespacesRequest scanResponse) {
        log.debug("Received request to update {} volume namespaces", scanResponse.getVolumeNamespaceInfoCount());

        // Entries are not deduplicated: an info sent twice is queued twice.
        for (VolumeNamespaceInfo volumeNamespaceInfo : scanResponse.getVolumeNamespaceInfoList()) {
            log.trace("Preparing to update volume namespace ID: {}", volumeNamespaceInfo.getId());
            
            VolumeNamespace volumeNamespace = VolumeNamespaceMapper.toVolumeNamespace(volumeNamespaceInfo);
            volumeNamespacesToUpdate.add(volumeNamespace);
        }
    }

    @Override
    public void onCompleted() {
        // With no entries the provider is not called at all.
        if (!volumeNamespacesToUpdate.isEmpty()) {
            // The success flag only goes to the debug log; the client gets the same Empty reply
            // either way.
            boolean success = volumeNamespaceProvider.updateVolumeNamespaces(volumeNamespacesToUpdate);
            log.debug("Completed updating {} volume namespaces. Success: {}", 
                    volumeNamespacesToUpdate.size(), success);
        } else {
            log.debug("No volume namespaces to update");
        }
        this.responseObserver.onNext(Empty.getDefaultInstance());
        super.onCompleted();
    }
}
