/*
 * Spring Data JPA repository for HDFS snapshots whose derived methods are keyed by the
 * snapshottable location id; one finder picks the newest snapshot for a location, source and
 * target pair and creator by ordering on created time descending.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.hdfs;

import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsSnapshot;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface HdfsSnapshotRepository extends JpaRepository<HdfsSnapshot, Long> {

    /**
     * Replaces the default lookup so the snapshottable location is loaded in the same query; the
     * left join still returns snapshots that have no such location.
     */
    @Query("""
            SELECT s FROM HdfsSnapshot s
            LEFT JOIN FETCH s.snapshottableHdfsLocation
            WHERE s.id = :id
            """)
    @Override
    Optional<HdfsSnapshot> findById(@Param("id") Long snapshotId);

    List<HdfsSnapshot> findBySnapshottableFsLocationId(Long locationId);

    Optional<HdfsSnapshot> findByNameAndSnapshottableFsLocationId(String snapshotName, Long locationId);

    void deleteBySnapshottableFsLocationId(Long locationId);

    Optional<HdfsSnapshot> findFirstBySnapshottableFsLocationIdAndReplicationFromLocationIdAndReplicationToLocationIdAndCreatedByOrderByCreatedTimeDesc(
            Long locationId, Long replicationFromLocationId, Long replicationToLocationId, String createdBy);
}
