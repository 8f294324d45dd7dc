/*
 * Saves bucket namespaces streamed in for a volume, one batch per request. Each non-empty
 * request's infos are mapped to entities and saved under the request's volume id. The request is
 * answered right away with the id and name of every saved bucket.
 */
package com.wellerix.migration.cma.master.grpc.scanner.ozone.bucketnamespace;

import com.wellerix.migration.cma.master.commons.domain.scan.data.BucketNamespace;
import com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.bucketnamespace.BucketNamespaceProvider;
import com.wellerix.migration.cma.master.grpc.commons.BaseStreamObserver;
import com.wellerix.migration.cma.master_agent.v1.SaveBucketNamespacesRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveBucketNamespacesResponse;

import io.grpc.stub.StreamObserver;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SaveBucketNamespaceObserver extends BaseStreamObserver<SaveBucketNamespacesRequest, SaveBucketNamespacesResponse> {

    private final BucketNamespaceProvider bucketNamespaceProvider;

    public SaveBucketNamespaceObserver(StreamObserver<SaveBucketNamespacesResponse> responseObserver, BucketNamespaceProvider bucketNamespaceProvider) {
        super(responseObserver);
        this.bucketNamespaceProvider = bucketNamespaceProvider;
    }

    @Override
    public void onNextImpl(SaveBucketNamespacesRequest request) {
        // Null or empty requests are only logged and get no response, so the reply count can be
        // lower than the request count.
        if (request == null || request.getBucketNamespaceInfosCount() == 0) {
            LOGGER.warn("Received empty or null Bucket scan result request.");
            return;
        }
        LOGGER.trace("Received Bucket scan result request for volume: {}", request.getVolumeNamespaceId());

        // A mapped bucket has a null id when its info carried id 0. The provider receives the
        // volume id separately.
        List<BucketNamespace> savedBucketNamespaces = bucketNamespaceProvider.saveBucketNamespaces(request.getVolumeNamespaceId(),
                request.getBucketNamespaceInfosList().stream()
                        .map(BucketNamespaceMapper::toBucketNamespace)
                        .toList());

        // Only the id and name of each saved bucket are returned.
        responseObserver.onNext(SaveBucketNamespacesResponse.newBuilder()
                .addAllBucketNamespaceInfos(savedBucketNamespaces.stream()
                        .map(BucketNamespaceMapper::toBucketNamespaceWithOnlyNameInfo)
                        .toList())
                .build());
    }
}
