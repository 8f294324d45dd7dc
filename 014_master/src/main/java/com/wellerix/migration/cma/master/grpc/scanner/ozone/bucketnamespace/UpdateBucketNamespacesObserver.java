/*
 * Applies bucket namespace updates sent over a client stream in one bulk call. Each request's
 * infos are mapped to entities and buffered, and on completion the whole buffer goes to
 * updateBucketNamespaces. The client always gets an Empty reply, whether or not the update
 * reported success.
 */
package com.wellerix.migration.cma.master.grpc.scanner.ozone.bucketnamespace;

import com.wellerix.migration.cma.master.commons.domain.scan.data.BucketNamespace;
import com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.bucketnamespace.BucketNamespaceProvider;
import com.wellerix.migration.cma.master.grpc.commons.BaseStreamObserver;
import com.wellerix.migration.cma.master_agent.v1.BucketNamespaceInfo;
import com.wellerix.migration.cma.master_agent.v1.UpdateBucketNamespacesRequest;
import com.google.protobuf.Empty;

import io.grpc.stub.StreamObserver;

import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class UpdateBucketNamespacesObserver
        extends BaseStreamObserver<UpdateBucketNamespacesRequest, Empty> {

    private final BucketNamespaceProvider bucketNamespaceProvider;
    /**
     * Buffer shared across all requests of the stream. Nothing is written until onCompleted.
     */
    private final List<BucketNamespace> bucketNamespacesToUpdate;

    public UpdateBucketNamespacesObserver(StreamObserver<Empty> responseObserver, BucketNamespaceProvider bucketNamespaceProvider) {
        super(responseObserver);

        this.bucketNamespacesToUpdate = new ArrayList<>();
        this.bucketNamespaceProvider = bucketNamespaceProvider;
    }

    @Override
    protected void onNextImpl(UpdateBucketNamespacesRequest request) {
        LOGGER.debug("Received request to update {} bucket namespaces", request.getBucketNamespaceInfoCount());

        for (BucketNamespaceInfo bucketNamespaceInfo : request.getBucketNamespaceInfoList()) {
            LOGGER.trace("Preparing to update bucket namespace ID: {}", bucketNamespaceInfo.getId());

            BucketNamespace bucketNamespace = BucketNamespaceMapper.toBucketNamespace(bucketNamespaceInfo);
            bucketNamespacesToUpdate.add(bucketNamespace);
        }
    }

    @Override
    public void onCompleted() {
        // The provider is skipped when nothing was buffered. Its boolean result is only logged and
        // does not change the reply.
        if (!bucketNamespacesToUpdate.isEmpty()) {
            boolean success = bucketNamespaceProvider.updateBucketNamespaces(bucketNamespacesToUpdate);

            LOGGER.debug("Completed updating {} bucket namespaces. Success: {}", bucketNamespacesToUpdate.size(), success);
        } else {
            LOGGER.debug("No bucket namespaces to update");
        }

        // Empty is sent in every case, including when no requests arrived or the update returned
        // false.
        responseObserver.onNext(Empty.getDefaultInstance());
        super.onCompleted();
    }
}
