/*
 * Provides Spring Data JPA storage for the link rows between RM policies and classic clusters,
 * with a lookup by policy id.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.policies;

import com.wellerix.migration.cma.master.commons.domain.rm.RMPolicyClassicCluster;
import com.wellerix.migration.cma.master.commons.domain.rm.RMPolicyClassicClusterPK;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface RMPolicyClassicClusterRepository extends JpaRepository<RMPolicyClassicCluster, RMPolicyClassicClusterPK> {

    /**
     * Returns all link rows for one policy id, wrapped in an Optional.
     */
    Optional<List<RMPolicyClassicCluster>> findByRmPolicyId(Long rmPolicyId);

}
