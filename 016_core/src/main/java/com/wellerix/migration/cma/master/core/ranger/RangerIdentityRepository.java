/*
 * Spring Data JPA repository for RangerIdentity rows, keyed by source cluster and identity type.
 * It offers whole-entity lookup, a name-only sorted projection, and a bulk delete per cluster.
 */
package com.wellerix.migration.cma.master.core.ranger;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.ranger.RangerIdentity;
import com.wellerix.migration.cma.master.commons.domain.ranger.RangerIdentityType;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface RangerIdentityRepository
        extends JpaRepository<RangerIdentity, Long> {

    List<RangerIdentity> findAllBySourceClusterIdAndIdentityType(
            ClusterPK sourceClusterId, RangerIdentityType identityType);

    /**
     * Returns only the names, sorted ascending by name. Duplicate names stay in the result.
     */
    @Query("SELECT ri.name FROM RangerIdentity ri "
            + "WHERE ri.sourceClusterId = :sourceClusterId "
            + "AND ri.identityType = :identityType "
            + "ORDER BY ri.name")
    List<String> findNamesBySourceClusterIdAndIdentityType(
            @Param("sourceClusterId") ClusterPK sourceClusterId,
            @Param("identityType") RangerIdentityType identityType);

    /**
     * A derived delete, so Spring Data loads the matching entities and removes them one by one.
     * This needs an active transaction, which RangerIdentityService supplies.
     */
    void deleteAllBySourceClusterId(ClusterPK sourceClusterId);
}
