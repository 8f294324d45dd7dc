/*
 * Saves the volume namespaces scanned for a managed cluster and replies to each request. Each
 * message's VolumeNamespaceInfos are converted to domain objects and saved under the cluster key
 * built by ManagedClusterMapper. The namespaces the provider returns are sent straight back in the
 * reduced form produced by VolumeNamespaceMapper. Unlike the other observers here, it keeps no
 * state across messages and does not override onCompleted.
 */
package com.wellerix.migration.cma.master.grpc.scanner.ozone.volumenamespace;

import com.wellerix.migration.cma.master.commons.domain.scan.data.VolumeNamespace;
import com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.volumenamespace.VolumeNamespaceProvider;
import com.wellerix.migration.cma.master.grpc.clusters.ManagedClusterMapper;
import com.wellerix.migration.cma.master.grpc.commons.BaseStreamObserver;
import com.wellerix.migration.cma.master_agent.v1.SaveVolumeNamespacesRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveVolumeNamespacesResponse;

import io.grpc.stub.StreamObserver;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

/**
 * gRPC observer for saving volume namespaces scan data.
 */
@Slf4j
public class SaveVolumeNamespaceObserver
        extends BaseStreamObserver<SaveVolumeNamespacesRequest, SaveVolumeNamespacesResponse> {

    private final VolumeNamespaceProvider volumeNamespaceProvider;

    public SaveVolumeNamespaceObserver(StreamObserver<SaveVolumeNamespacesResponse> responseObserver,
                                        VolumeNamespaceProvider volumeNamespaceProvider) {
        super(responseObserver);
        this.volumeNamespaceProvider = volumeNamespaceProvider;
    }

    @Override
    public void onNextImpl(SaveVolumeNamespacesRequest scanResponse) {
        // An empty or null request is logged and gets no reply message at all, so a client
        // expecting one response per request receives fewer.
        if (scanResponse == null || scanResponse.getVolumeNamespaceInfosCount() == 0) {
            log.warn("Received empty or null Volume scan result request.");
            return;
        }

        log.trace("Received Volume scan result request for volume: {}", scanResponse.getManagedClusterId());


        List<VolumeNamespace> savedVolumeNamespaces = volumeNamespaceProvider.saveVolumeNamespaces(
                ManagedClusterMapper.toManagedClusterPK(scanResponse.getManagedClusterId()),
                scanResponse.getVolumeNamespaceInfosList().stream()
                        .map(VolumeNamespaceMapper::toVolumeNamespace)
                        .toList());

        // The reply is built from the list saveVolumeNamespaces returned, not from the request's
        // entries, and is sent immediately inside onNextImpl rather than at completion.
        this.responseObserver.onNext(SaveVolumeNamespacesResponse.newBuilder()
                .addAllVolumeNamespaceInfos(savedVolumeNamespaces.stream()
                        .map(VolumeNamespaceMapper::toVolumeNamespaceWithOnlyNameInfo)
                        .toList())
                .build());
    }
}
