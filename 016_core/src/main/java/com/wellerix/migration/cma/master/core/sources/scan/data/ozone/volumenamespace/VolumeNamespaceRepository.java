/*
 * Spring Data JPA repository for volumes, with most queries derived from method names. The methods
 * that feed the mapper use an entity graph, so each volume's change events are fetched together
 * with it. Pending volumes are found in two steps: first their ids, then the full entities through
 * findAllByIdIn.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.ozone.volumenamespace;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.VolumeNamespace;

import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.EntityGraph;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface VolumeNamespaceRepository extends JpaRepository<VolumeNamespace, Long> {

    List<VolumeNamespace> findByNameInAndClusterId(Collection<String> name, ClusterPK clusterId);

    List<VolumeNamespace> findByClusterId(ClusterPK clusterId);

    /**
     * Fetches the change events with each volume on the page, for the mapper's location status and
     * overlay.
     */
    @EntityGraph(attributePaths = "volumeNamespaceChangeEvents")
    Page<VolumeNamespace> findAllByClusterId(ClusterPK clusterId, Pageable pageable);

    /**
     * The join keeps only events with a null completedAt, and DISTINCT collapses a volume with
     * several such events to a single id; for example, three pending events still give one id. The
     * ids are then loaded through findAllByIdIn, so each volume arrives with all its events, not
     * just the pending ones that matched the join.
     */
    @Query("SELECT DISTINCT v.id FROM VolumeNamespace v\n" +
            "JOIN v.volumeNamespaceChangeEvents e\n" +
            "WHERE v.clusterId = :clusterId AND e.completedAt IS NULL\n")
    List<Long> findIdsWithPendingChangeEvents(@Param("clusterId") ClusterPK clusterId);

    @EntityGraph(attributePaths = "volumeNamespaceChangeEvents")
    List<VolumeNamespace> findAllByIdIn(Collection<Long> ids);
}
