/*
 * Collects the bucket namespace messages from every GetBucketNamespacesResponse on the stream into
 * one list. BucketNamespaceMasterClient waits for completion, checks for an error, and then maps
 * the list to entities.
 */
package com.wellerix.migration.cma.agent.core.scanner.ozone.bucketnamespace;

import com.wellerix.migration.cma.agent.core.commons.BaseResponseObserver;
import com.wellerix.migration.cma.master_agent.v1.BucketNamespaceInfo;
import com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesResponse;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

/**
 * Observer to handle the streaming response for getting bucket namespaces.
 */
@Slf4j
public class GetBucketNamespacesResponseObserver extends BaseResponseObserver<GetBucketNamespacesResponse> {

    @Getter
    private final List<BucketNamespaceInfo> bucketNamespaceInfos = new ArrayList<>();

    @Override
    public void onNext(GetBucketNamespacesResponse response) {
        LOGGER.trace("Received bucket namespaces response with {} entries", response.getBucketNamespaceInfosCount());
        // Entries are appended in arrival order and kept as raw messages; mapping is done
        // afterwards by the client.
        bucketNamespaceInfos.addAll(response.getBucketNamespaceInfosList());
    }

}
