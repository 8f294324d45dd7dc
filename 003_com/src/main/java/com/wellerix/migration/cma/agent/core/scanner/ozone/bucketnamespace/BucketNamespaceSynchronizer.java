/*
 * Implements BucketNamespaceProvider by passing each call, with its arguments unchanged, to
 * BucketNamespaceMasterClient and returning the client's result. It holds no state of its own and
 * adds no caching, retries or error handling, so exceptions from the client reach the caller
 * directly.
 */
package com.wellerix.migration.cma.agent.core.scanner.ozone.bucketnamespace;

import com.wellerix.migration.cma.master.commons.domain.scan.data.BucketNamespace;
import com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.bucketnamespace.BucketNamespaceProvider;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

/**
 * BucketNamespaceSynchronizer implements the BucketNamespaceProvider by delegating all bucket namespace
 * operations to the BucketNamespaceMasterClient.
 */
@Component
@RequiredArgsConstructor
public class BucketNamespaceSynchronizer implements BucketNamespaceProvider {
    private final BucketNamespaceMasterClient bucketNamespaceMasterClient;

    @Override
    public List<BucketNamespace> saveBucketNamespaces(Long volumeNamespaceId, List<BucketNamespace> ozoneBuckets) {
        return bucketNamespaceMasterClient.saveBucketNamespaces(volumeNamespaceId, ozoneBuckets);
    }

    public List<BucketNamespace> getBucketNamespaces(List<Long> bucketNamespaceIds) {
        return bucketNamespaceMasterClient.getBucketNamespaces(bucketNamespaceIds);
    }

    @Override
    public List<BucketNamespace> getBucketNamespacesByNames(Long volumeNamespaceId, List<String> bucketNamespacesNames) {
        // Forwards to the client's getBucketNamespacesByName, which sends one request carrying the
        // volume id and all names.
        return bucketNamespaceMasterClient.getBucketNamespacesByName(volumeNamespaceId, bucketNamespacesNames);
    }

    @Override
    public boolean updateBucketNamespaces(List<BucketNamespace> bucketNamespaces) {
        // The client throws IllegalArgumentException for a null or empty list and otherwise
        // returns true.
        return bucketNamespaceMasterClient.updateBucketNamespaces(bucketNamespaces);
    }

    /**
     * The client rejects a null id and uses the blocking stub, so this returns only after the
     * server replies.
     */
    public void deleteBucketNamespace(Long bucketNamespaceId) {
        bucketNamespaceMasterClient.deleteBucketNamespace(bucketNamespaceId);
    }
}
