/*
 * Spring Data JPA repository for Ozone snapshots keyed by a Long id; the derived finders filter by
 * snapshottable bucket namespace.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.ozone;

import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneSnapshot;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface OzoneSnapshotRepository extends JpaRepository<OzoneSnapshot, Long> {

    /**
     * Replaces the inherited findById so the snapshottable bucket namespace is fetched in the same
     * query; the LEFT JOIN still returns a snapshot that has none.
     */
    @Override
    @Query("""
        SELECT s FROM OzoneSnapshot s
        LEFT JOIN FETCH s.snapshottableBucketNamespace
        WHERE s.id = :id
        """)
    Optional<OzoneSnapshot> findById(@Param("id") Long id);

    List<OzoneSnapshot> findBySnapshottableBucketNamespaceId(Long bucketNamespaceId);
    Optional<OzoneSnapshot> findByNameAndSnapshottableBucketNamespaceId(String snapshotName, Long bucketNamespaceId);
    void deleteBySnapshottableBucketNamespaceId(Long bucketNamespaceId);

    /**
     * Returns the snapshot with the latest createdTime among those matching the namespace, the
     * replication source and target locations and the creator, or empty when none match.
     */
    Optional<OzoneSnapshot> findFirstBySnapshottableBucketNamespaceIdAndReplicationFromLocationIdAndReplicationToLocationIdAndCreatedByOrderByCreatedTimeDesc(
            Long snapshottableBucketNamespaceId,
            Long replicationFromLocationId,
            Long replicationToLocationId,
            String createdBy);

}
