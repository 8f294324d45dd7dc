/*
 * Collects the bucket namespaces that a save call reports back. Each protobuf entry is converted
 * with BucketNamespaceMapper and appended to one list that grows across every onNext call.
 * Responses with no entries are skipped after a trace log, so the list holds only mapped results,
 * in arrival order.
 */
package com.wellerix.migration.cma.agent.core.scanner.ozone.bucketnamespace;

import com.wellerix.migration.cma.agent.core.commons.BaseResponseObserver;
import com.wellerix.migration.cma.master.commons.domain.scan.data.BucketNamespace;
import com.wellerix.migration.cma.master_agent.v1.SaveBucketNamespacesResponse;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaveBucketNamespacesResponseObserver extends BaseResponseObserver<SaveBucketNamespacesResponse> {

    private static final Logger LOGGER = LoggerFactory.getLogger(SaveBucketNamespacesResponseObserver.class);

    /**
     * Lombok's getter hands out this list itself, not a copy, so callers see any later additions.
     */
    @Getter
    private final List<BucketNamespace> savedBucketNamespaces = new ArrayList<>();

    @Override
    public void onNext(SaveBucketNamespacesResponse response) {
        LOGGER.trace("Received response: {}", response);
        if (0 == response.getBucketNamespaceInfosCount()) {
            LOGGER.trace("No Bucket namespace were saved in the response.");
            return;
        }
        LOGGER.trace("Received {} saved Bucket namespace.", response.getBucketNamespaceInfosCount());
        savedBucketNamespaces.addAll(
                response.getBucketNamespaceInfosList().stream()
                        .map(BucketNamespaceMapper::toBucketNamespace)
                        .toList()
        );
    }
}
