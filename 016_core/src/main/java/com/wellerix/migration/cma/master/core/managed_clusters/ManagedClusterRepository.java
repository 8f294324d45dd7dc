/*
 * Spring Data JPA repository for ManagedCluster rows keyed by the composite ManagedClusterPK. It
 * also takes in ExtendedJpaRepository. Derived query methods find clusters by type, view id or
 * server id, and JPQL queries handle type class, name keyword and paged key lookups.
 */
package com.wellerix.migration.cma.master.core.managed_clusters;

import com.wellerix.migration.cma.master.commons.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeClassId;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ManagedClusterRepository extends JpaRepository<ManagedCluster, ManagedClusterPK>, ExtendedJpaRepository<ManagedCluster> {

    List<ManagedCluster> findAllByClusterTypeId(ClusterTypeId clusterTypeId);

    /**
     * Filters through the clusterType association's classId, since the type class is not a column
     * of ManagedCluster itself.
     */
    @Query("SELECT s FROM ManagedCluster s WHERE s.clusterType.classId = :sourceTypeClassId ")
    List<ManagedCluster> findAllByClusterTypeClassId(@Param("sourceTypeClassId") ClusterTypeClassId sourceTypeClassId);

    /**
     * Removes the cluster matching both parts of the composite key, serverId and clusterId.
     */
    @Modifying(clearAutomatically = true)
    void deleteByServerIdAndClusterId(Long serverId, String clusterId);

    Optional<ManagedCluster> findByViewId(String viewId);

    /**
     * A null keyword matches every row; otherwise the name must contain it, ignoring case, e.g.
     * keyword "prod" matches the name "EU-Prod-1".
     */
    @Query("SELECT s FROM ManagedCluster s WHERE :keyword is null OR lower(s.name) like lower(concat('%', :keyword,'%')) ")
    List<ManagedCluster> findByKeyword(@Param("keyword") String keyword);

    List<ManagedCluster> findAllByServerId(Long serverId);

    /**
     * Overload of findAllByServerId that builds only ManagedClusterPK key pairs through a
     * constructor expression, one page at a time, instead of loading full entities.
     */
    @Query("SELECT new com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK(m.serverId, m.clusterId) from ManagedCluster m where m.serverId = :serverId")
    Page<ManagedClusterPK> findAllByServerId(@Param("serverId") Long serverId, Pageable pageable);
}
