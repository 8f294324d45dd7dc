/*
 * Answers a client stream of bucket namespace id lists with one combined response. Each request's
 * ids are fetched in a single provider call and mapped to full BucketNamespaceInfo messages. These
 * accumulate in one builder shared across the stream, and the built response is sent only in
 * onCompleted.
 */
package com.wellerix.migration.cma.master.grpc.scanner.ozone.bucketnamespace;

import com.wellerix.migration.cma.master.commons.domain.scan.data.BucketNamespace;
import com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.bucketnamespace.BucketNamespaceProvider;
import com.wellerix.migration.cma.master.grpc.commons.BaseStreamObserver;
import com.wellerix.migration.cma.master_agent.v1.BucketNamespaceInfo;
import com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesRequest;
import com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesResponse;

import io.grpc.stub.StreamObserver;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class GetBucketNamespacesObserver
        extends BaseStreamObserver<GetBucketNamespacesRequest, GetBucketNamespacesResponse> {

    private final BucketNamespaceProvider bucketNamespaceProvider;
    /**
     * Collects results from every request. It lives for the whole stream, so the response grows
     * with each request.
     */
    private final GetBucketNamespacesResponse.Builder responseBuilder;

    public GetBucketNamespacesObserver(StreamObserver<GetBucketNamespacesResponse> responseObserver,
                                       BucketNamespaceProvider bucketNamespaceProvider) {
        super(responseObserver);
        this.responseBuilder = GetBucketNamespacesResponse.newBuilder();
        this.bucketNamespaceProvider = bucketNamespaceProvider;
    }

    @Override
    protected void onNextImpl(GetBucketNamespacesRequest request) {
        LOGGER.debug("Received request for {} bucket namespace IDs", request.getBucketNamespaceIdsCount());

        List<Long> bucketNamespaceIds = request.getBucketNamespaceIdsList();

        // All ids of one request are fetched with a single provider call.
        List<BucketNamespace> bucketNamespaces = bucketNamespaceProvider.getBucketNamespaces(bucketNamespaceIds);

        LOGGER.trace("Retrieved {} bucket namespaces from bulk call", bucketNamespaces.size());

        for (BucketNamespace bucketNamespace : bucketNamespaces) {
            BucketNamespaceInfo info = BucketNamespaceMapper.toBucketNamespaceInfo(bucketNamespace);
            responseBuilder.addBucketNamespaceInfos(info);
        }
    }

    @Override
    public void onCompleted() {
        LOGGER.debug("Completed receiving bucket namespace requests. Sending response with {} entries.",
                responseBuilder.getBucketNamespaceInfosCount());

        // The single response carries everything gathered. A stream with no requests gets a
        // response with no entries.
        responseObserver.onNext(responseBuilder.build());
        super.onCompleted();
    }
}
