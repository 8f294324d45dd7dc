/*
 * Answers a stream of volume namespace ID lists with one combined response. The IDs in each
 * request are looked up in a single provider call, and every returned VolumeNamespace is converted
 * with VolumeNamespaceMapper. The converted entries are appended to a builder shared across the
 * whole stream, which is built and sent once on completion.
 */
package com.wellerix.migration.cma.master.grpc.scanner.ozone.volumenamespace;

import com.wellerix.migration.cma.master.commons.domain.scan.data.VolumeNamespace;
import com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.volumenamespace.VolumeNamespaceProvider;
import com.wellerix.migration.cma.master.grpc.commons.BaseStreamObserver;
import com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesRequest;
import com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesResponse;
import com.wellerix.migration.cma.master_agent.v1.VolumeNamespaceInfo;

import io.grpc.stub.StreamObserver;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

/**
 * gRPC observer for retrieving volume namespaces.
 */
@Slf4j
public class GetVolumeNamespacesObserver
        extends BaseStreamObserver<GetVolumeNamespacesRequest, GetVolumeNamespacesResponse> {

    private final VolumeNamespaceProvider volumeNamespaceProvider;
    /**
     * Accumulates results from every request of the stream and is only built in onCompleted.
     * Entries appear in the order requests arrive and the provider returns them, so an ID asked
     * for in two messages is added twice.
     */
    private final GetVolumeNamespacesResponse.Builder responseBuilder = GetVolumeNamespacesResponse.newBuilder();

    public GetVolumeNamespacesObserver(StreamObserver<GetVolumeNamespacesResponse> responseObserver,
                                        VolumeNamespaceProvider volumeNamespaceProvider) {
        super(responseObserver);
        this.volumeNamespaceProvider = volumeNamespaceProvider;
    }

    @Override
    protected void onNextImpl(GetVolumeNamespacesRequest request) {
        log.debug("Received request for {} volume namespace IDs", request.getVolumeNamespaceIdsCount());
        
        List<Long> volumeNamespaceIds = request.getVolumeNamespaceIdsList();
        // An empty ID list goes to the provider as is; whatever it returns, possibly nothing, is
        // appended.
        List<VolumeNamespace> volumeNamespaces = volumeNamespaceProvider.getVolumeNamespaces(volumeNamespaceIds);
        
        log.trace("Retrieved {} volume namespaces from bulk call", volumeNamespaces.size());
        
        for (VolumeNamespace volumeNamespace : volumeNamespaces) {
            VolumeNamespaceInfo namespaceInfo = VolumeNamespaceMapper.toVolumeNamespaceInfo(volumeNamespace);
            responseBuilder.addVolumeNamespaceInfos(namespaceInfo);
        }
    }

    @Override
    public void onCompleted() {
        log.debug("Completed receiving volume namespace requests. Sending response with {} entries.", 
                responseBuilder.getVolumeNamespaceInfosCount());
        // Exactly one message is sent, even when no requests arrived, in which case it holds zero
        // entries.
        this.responseObserver.onNext(responseBuilder.build());
        super.onCompleted();
    }
}
