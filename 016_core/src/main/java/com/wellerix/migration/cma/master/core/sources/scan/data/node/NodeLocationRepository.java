/*
 * Spring Data JPA repository for NodeLocation entities, queried by cluster and path or by id.
 * Several queries return NodeLocationPath records through constructor expressions instead of whole
 * entities.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.node;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.NodeLocation;

import java.util.Collection;
import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface NodeLocationRepository extends JpaRepository<NodeLocation, Long> {
    /**
     * Looks up many paths in one query. Paths that are not stored are simply absent from the
     * returned set.
     */
    @Query("""
            SELECT new com.wellerix.migration.cma.master.core.sources.scan.data.node.NodeLocationPath(n) FROM NodeLocation n
            WHERE n.clusterId = :clusterId AND n.path in :paths
            """)
    Set<NodeLocationPath> findNodeLocationIdByClusterIdAndPath(@Param("clusterId") ClusterPK clusterId,
            @Param("paths") Collection<String> paths);

    /**
     * Returns null when the cluster has no location with this exact path.
     */
    @Query("SELECT n.id FROM NodeLocation n WHERE n.clusterId = :clusterId AND n.path = :path")
    Long findIdByClusterIdAndPath(@Param("clusterId") ClusterPK clusterId, @Param("path") String path);

    NodeLocation findByClusterIdAndPath(ClusterPK clusterId, String path);

    @Query("""
            SELECT new com.wellerix.migration.cma.master.core.sources.scan.data.node.NodeLocationPath(n) FROM NodeLocation n
            WHERE n.clusterId = :clusterId AND n.path = :path
            """)
    NodeLocationPath findNodeLocationPathWithAclBy(@Param("clusterId") ClusterPK clusterId, @Param("path") String path);

    /**
     * Finds descendants by path prefix in the same cluster. For a location at /a it returns the
     * ids of /a/b and /a/b/c, but not /a itself or a sibling such as /ab.
     */
    @Query("""
            SELECT sub.id FROM NodeLocation n
                join NodeLocation sub on n.clusterId = sub.clusterId and sub.path like concat(n.path, '/%')
            WHERE n.id=:id
            """)
    Set<Long> findAllSubIds(@Param("id") Long id);

    /**
     * Same record as the path-based lookup, but found by primary key. It returns null when the id
     * does not exist.
     */
    @Query("""
            SELECT new com.wellerix.migration.cma.master.core.sources.scan.data.node.NodeLocationPath(n) FROM NodeLocation n WHERE n.id = :id
            """)
    NodeLocationPath findNodeLocationPathWithAclBy(@Param("id") Long id);
}
