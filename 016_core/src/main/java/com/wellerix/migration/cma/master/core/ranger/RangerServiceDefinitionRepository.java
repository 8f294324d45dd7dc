/*
 * Spring Data JPA lookups and deletes of stored Ranger service definitions, keyed by source
 * cluster and service name.
 */
package com.wellerix.migration.cma.master.core.ranger;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.ranger.RangerServiceDefinition;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface RangerServiceDefinitionRepository extends JpaRepository<RangerServiceDefinition, Long> {

    List<RangerServiceDefinition> findAllBySourceClusterId(ClusterPK sourceClusterId);

    /**
     * The Optional single-result form fails if more than one row matches the cluster and service
     * name.
     */
    Optional<RangerServiceDefinition> findBySourceClusterIdAndServiceName(ClusterPK sourceClusterId, String serviceName);

    void deleteAllBySourceClusterId(ClusterPK sourceClusterId);
}
