/*
 * Spring Data JPA repository for BucketNamespace entities with Long ids. Derived finders and JPQL
 * queries look up buckets, ids and "volume/bucket" paths by name inside a volume or a cluster. The
 * two paged and batch loaders fetch change events and the parent volume through entity graphs,
 * because BucketNamespaceMapper.toView reads both.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.ozone.bucketnamespace;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.BucketNamespace;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.EntityGraph;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface BucketNamespaceRepository extends JpaRepository<BucketNamespace, Long> {

    List<BucketNamespace> findByNameInAndVolumeNamespaceId(Collection<String> names, Long volNamespaceId);

    /**
     * Despite "In" in the name, this matches a single bucket name exactly within one volume.
     */
    @Query("SELECT b.id FROM BucketNamespace b WHERE b.name = ?1 AND b.volumeNamespaceId = ?2")
    Optional<Long> findBucketIdByNameInAndVolumeNamespaceId(String bucketName, Long volNamespaceId);

    /**
     * The subquery resolves the volume by name within the cluster, and it must return at most one
     * volume id for the comparison to work.
     */
    @Query("SELECT b.id FROM BucketNamespace b WHERE b.name = :bucketName AND " +
            "b.volumeNamespaceId = (SELECT v.id FROM VolumeNamespace v WHERE v.name = :volumeName AND v.clusterId = :clusterId)\n"
    )
    Optional<Long> findBucketIdByVolumeNameAndBucketName(@Param("clusterId") ClusterPK clusterId,
                                                         @Param("volumeName") String volumeName,
                                                         @Param("bucketName") String bucketName);

    /**
     * Builds the path as volume name, '/', bucket name; volume "vol1" and bucket "b1" give
     * "vol1/b1". The result is empty when the id is unknown.
     */
    @Query("SELECT concat(concat(v.name, '/'), b.name) FROM BucketNamespace b\n" +
            "    JOIN VolumeNamespace v ON b.volumeNamespaceId = v.id WHERE b.id = :bucketId\n"
    )
    Optional<String> findBucketPathById(@Param("bucketId") Long bucketId);


    List<BucketNamespace> findByVolumeNamespaceId(Long volumeId);

    /**
     * The entity graph loads change events and the volume with each page, so mapping the page to
     * views needs no extra lazy loads.
     */
    @EntityGraph(attributePaths = {"bucketNamespaceChangeEvents", "volumeNamespace"})
    Page<BucketNamespace> findAllByVolumeNamespaceId(Long volumeNamespaceId, Pageable pageable);

    /**
     * The join yields one row per open event, so DISTINCT is needed to return each bucket id only
     * once when a bucket has several incomplete events.
     */
    @Query("SELECT DISTINCT b.id FROM BucketNamespace b\n" +
            "JOIN b.bucketNamespaceChangeEvents e\n" +
            "WHERE b.clusterId = :clusterId AND e.completedAt IS NULL\n")
    List<Long> findIdsWithPendingChangeEvents(@Param("clusterId") ClusterPK clusterId);

    @Query("SELECT DISTINCT b.volumeNamespaceId FROM BucketNamespace b WHERE b.id IN :bucketIds")
    List<Long> findDistinctVolumeNamespaceIdsByBucketIds(@Param("bucketIds") Collection<Long> bucketIds);

    /**
     * Same eager fetch as the paged finder, for loading a known set of ids such as the pending
     * ones.
     */
    @EntityGraph(attributePaths = {"bucketNamespaceChangeEvents", "volumeNamespace"})
    List<BucketNamespace> findAllByIdIn(Collection<Long> ids);
}
