/*
 * Spring Data JPA repository for Hive database map rows with two bulk JPQL deletes scoped to one
 * plan id and version.
 */
package com.wellerix.migration.cma.master.core.metadata.mapping;

import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveDatabaseMap;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveDatabaseMapPK;

import java.util.Collection;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface HiveDatabaseMapRepository extends JpaRepository<HiveDatabaseMap, HiveDatabaseMapPK> {

    /**
     * clearAutomatically empties the persistence context afterwards so loaded maps are not reused
     * stale; returns the rows removed.
     */
    @Modifying(clearAutomatically = true)
    @Query("DELETE FROM HiveDatabaseMap m WHERE m.planId = ?1 AND m.planVersionNo = ?2")
    int deleteByPlanVersion(Long planId, Integer planVersionNo);

    /**
     * HiveDatabaseMapService calls this only with a non-empty id set.
     */
    @Modifying
    @Query("DELETE FROM HiveDatabaseMap m WHERE m.planId = ?1 AND m.planVersionNo = ?2 AND m.hiveDatabaseId IN ?3")
    int deleteByPlanVersionAndHiveDatabaseIdIn(Long planId, Integer planVersionNo, Collection<Long> hiveDatabaseIds);
}
