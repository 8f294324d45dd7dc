package com.wellerix.migration.cma.agent.core.scanner.ozone.bucketnamespace;

import com.wellerix.migration.cma.agent.core.commons.BaseResponseObserver;
import com.wellerix.migration.cma.master.commons.domain.scan.data.BucketNamespace;
import com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesByNamesResponse;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

/**
 * An observer for handling responses from the method to get bucket namespaces by their names.
 */
@Slf4j
public class GetBucketNamespacesByNamesResponseObserver extends BaseResponseObserver<GetBucketNamespacesByNamesResponse> {

    /**
     * Entries from every onNext are appended and read once awaitCompletion returns. Lombok names
     * the getter getGetBucketNamespaces, which the client calls.
     */
    @Getter
    private final List<BucketNamespace> getBucketNamespaces = new ArrayList<>();

    /**
     * Called for each response message from the server. It extracts the retrieved bucket namespaces from the
     * {@link GetBucketNamespacesByNamesResponse} and adds them to the internal list.
     *
     * @param response The response message containing the list of bucket namespaces.
     */
    @Override
    public void onNext(GetBucketNamespacesByNamesResponse response) {
        LOGGER.trace("Received response: {}", response);

        // Empty responses add nothing, so a run of only empty responses yields an empty list.
        if (response.getBucketNamespaceInfoCount() == 0) {
            LOGGER.trace("No Bucket namespace were saved in the response.");
            return;
        }
        LOGGER.trace("Received {} saved Bucket namespace.", response.getBucketNamespaceInfoCount());
        // Each response is mapped to domain entities as it arrives, so the caller gets entities
        // rather than raw messages.
        getBucketNamespaces.addAll(
                response.getBucketNamespaceInfoList().stream()
                        .map(BucketNamespaceMapper::toBucketNamespace)
                        .toList()
        );
    }
}
