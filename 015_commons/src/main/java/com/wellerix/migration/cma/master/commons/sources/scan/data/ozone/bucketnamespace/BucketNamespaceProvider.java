/*
 * Persistence contract for bucket namespaces, which are saved per scan and read by ids or by
 * names; the single lookup reuses the list lookup.
 */
package com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.bucketnamespace;

import com.wellerix.migration.cma.master.commons.domain.scan.data.BucketNamespace;

import java.util.List;
import java.util.Optional;

public interface BucketNamespaceProvider {

	List<BucketNamespace> saveBucketNamespaces(Long scanId, List<BucketNamespace> bucketNamespaces);

	/**
	 * A null id returns empty before the list lookup runs, because List.of rejects null; any other
	 * id gives the first match of a one-element query, or empty when nothing comes back.
	 */
	default Optional<BucketNamespace> getBucketNamespace(Long bucketNamespaceId) {
		if (bucketNamespaceId == null) {
			return Optional.empty();
		}
		return getBucketNamespaces(List.of(bucketNamespaceId)).stream().findFirst();
	}
	List<BucketNamespace> getBucketNamespaces(List<Long> bucketNamespaceIds);

	List<BucketNamespace> getBucketNamespacesByNames(Long scanId, List<String> buckets);

	boolean updateBucketNamespaces(List<BucketNamespace> bucketNamespaces);

	/**
	 * delete bucket namespace
	 */
	void deleteBucketNamespace(Long id);
}
