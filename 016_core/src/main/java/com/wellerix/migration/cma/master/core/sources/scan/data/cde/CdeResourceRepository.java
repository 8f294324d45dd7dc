/*
 * Spring Data repository for resources, found by pool, by pool name and resource name, or by the
 * cluster and server that own their virtual cluster.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.cde;

import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeResource;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface CdeResourceRepository extends JpaRepository<CdeResource, Long> {
    /**
     * JOIN FETCH loads each resource's pool in the same query, so the pool can be read after the
     * session closes; the virtual cluster join only filters and is not fetched.
     */
    @Query("SELECT r FROM CdeResource r JOIN FETCH r.resourcePool rp JOIN rp.virtualCluster vc WHERE vc.clusterId = :clusterId AND vc.serverId = :serverId")
    List<CdeResource> findByClusterIdAndServerId(@Param("clusterId") String clusterId, @Param("serverId") Long serverId);

    List<CdeResource> findByResourcePoolId(Long resourcePoolId);

    void deleteByResourcePoolId(Long resourcePoolId);

    Optional<CdeResource> findByResourcePoolPoolNameAndName(String poolName, String name);
}
