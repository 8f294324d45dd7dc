/*
 * Spring Data repository for resource pools, looked up and removed by their virtual cluster.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.cde;

import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeResourcePool;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface CdeResourcePoolRepository extends JpaRepository<CdeResourcePool, Long> {
    /**
     * More than one pool with this name in a virtual cluster makes Spring Data throw instead of
     * choosing one.
     */
    Optional<CdeResourcePool> findByVirtualClusterIdAndPoolName(Long virtualClusterId, String poolName);

    List<CdeResourcePool> findByVirtualClusterId(Long virtualClusterId);

    void deleteByVirtualClusterId(Long virtualClusterId);
}
