package com.wellerix.migration.cma.agent.core.scanner.ozone;

import com.wellerix.migration.cma.agent.core.commons.BaseResponseObserver;
import com.wellerix.migration.cma.master_agent.v1.GetOzoneResourcesWithActionResponse;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

/**
 * Response observer that collects Ozone volume, bucket and location IDs
 */
@Slf4j
public class GetOzoneResourcesWithActionResponseObserver
    extends BaseResponseObserver<GetOzoneResourcesWithActionResponse> {

    /**
     * -- GETTER --
     *  Get the collected volume namespace IDs
     *
     * @return List of volume namespace IDs
     */
    @Getter
    private final List<Long> volumeNamespaceIds = new ArrayList<>();

    /**
     * -- GETTER --
     *  Get the collected bucket namespace IDs
     *
     * @return List of bucket namespace IDs
     */
    @Getter
    private final List<Long> bucketNamespaceIds = new ArrayList<>();

    /**
     * -- GETTER --
     *  Get the collected Ozone location IDs
     *
     * @return List of Ozone location IDs
     */
    @Getter
    private final List<Long> ozoneLocationIds = new ArrayList<>();

    /**
     * Called once per partition; IDs are appended in arrival order and duplicates across
     * partitions are kept. The lists are plain ArrayLists, so reads should wait until the stream
     * has finished.
     */
    @Override
    public void onNext(final GetOzoneResourcesWithActionResponse response) {
        // A null partition is skipped with a warning rather than failing the whole stream.
        if (response == null) {
            LOGGER.warn("Received null response in GetOzoneResourcesWithActionResponseObserver");
            return;
        }

        // Collect all namespace and location IDs from the partition
        volumeNamespaceIds.addAll(response.getVolumeNamespaceIdsList());
        bucketNamespaceIds.addAll(response.getBucketNamespaceIdsList());
        ozoneLocationIds.addAll(response.getOzoneLocationIdsList());

        LOGGER.trace("Received partition with {} volumes, {} buckets, {} locations",
            response.getVolumeNamespaceIdsCount(),
            response.getBucketNamespaceIdsCount(),
            response.getOzoneLocationIdsCount());
    }

}
