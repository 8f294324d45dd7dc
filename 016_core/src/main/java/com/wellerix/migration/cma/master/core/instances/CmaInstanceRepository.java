/*
 * Spring Data JPA repository for CMA instance entities keyed by a string id. It adds derived
 * lookups by instance type and by type plus status, and a JPQL lookup for the instance that owns a
 * given managed cluster.
 */
package com.wellerix.migration.cma.master.core.instances;

import com.wellerix.migration.cma.master.commons.domain.instances.CmaAgentInstance;
import com.wellerix.migration.cma.master.commons.domain.instances.CmaInstanceStatus;
import com.wellerix.migration.cma.master.commons.domain.instances.CmaInstanceType;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface CmaInstanceRepository extends JpaRepository<CmaAgentInstance, String> {

    /**
     * Expects at most one row per type. With several matches the Spring Data single-result query
     * fails instead of picking one.
     */
    Optional<CmaAgentInstance> findByInstanceType(CmaInstanceType instanceType);


    /**
     * Joins the instance's managedClusterIds collection and requires both serverId and clusterId
     * to match. An instance that manages no clusters can never be returned.
     */
    @Query(
            "SELECT a FROM CmaAgentInstance a " +
                    "JOIN a.managedClusterIds c " +
                    "WHERE c.serverId = :serverId AND c.clusterId = :clusterId"
    )
    Optional<CmaAgentInstance> findByManagedClusterId(
            @Param("serverId") Long serverId,
            @Param("clusterId") String clusterId
    );

    List<CmaAgentInstance> findAllByInstanceTypeAndStatus(CmaInstanceType instanceType, CmaInstanceStatus status);

}
