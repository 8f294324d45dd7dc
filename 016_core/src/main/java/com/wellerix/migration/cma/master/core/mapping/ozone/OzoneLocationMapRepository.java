/*
 * Spring Data JPA access to Ozone location mapping rows. It has bulk deletes scoped to one plan
 * version, and a lookup that keeps only rows belonging to each plan's latest version.
 */
package com.wellerix.migration.cma.master.core.mapping.ozone;

import com.wellerix.migration.cma.master.commons.domain.scan.MappingDirection;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocationMap;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocationMapPK;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface OzoneLocationMapRepository extends JpaRepository<OzoneLocationMap, OzoneLocationMapPK> {

    /**
     * This is a bulk JPQL delete that bypasses loaded entities. Clearing the persistence context
     * afterwards keeps later reads in the same context from returning rows that were just deleted.
     * It returns the number of rows removed.
     */
    @Modifying(clearAutomatically = true)
    @Query("delete from OzoneLocationMap olm where olm.planId = ?1 and olm.planVersionNo = ?2")
    int deleteByPlanVersion(Long planId, Integer planVersionNo);

    /**
     * Removes the rows that were added as descendants of one mapped parent location within a
     * single plan version.
     */
    @Modifying
    @Query(
            "delete from OzoneLocationMap olm where olm.planId = ?1 and olm.planVersionNo = ?2 " +
                    "and olm.mappedParentId = ?3"
    )
    int deleteByPlanVersionAndMappedParentId(Long planId, Integer latestVersionNo, Long mappedParentId);

    /**
     * The join with Plan keeps only rows whose version equals the plan's latestVersionNo, so rows
     * from older plan versions are never returned.
     */
    @Query("""
            select lm from OzoneLocationMap lm join Plan p on lm.planId = p.id
            and lm.planVersionNo = p.latestVersionNo
            where lm.ozoneLocationId in (?1) and lm.mappingDirection = ?2""")
    List<OzoneLocationMap> searchByLatestVersionAndMappingDirection(Collection<Long> ozoneLocationId,
            MappingDirection direction);


}
