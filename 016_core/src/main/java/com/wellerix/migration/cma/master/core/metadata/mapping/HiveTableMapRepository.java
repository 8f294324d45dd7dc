/*
 * Spring Data JPA repository for Hive table map rows, mirroring the database map repository with
 * two plan-version-scoped bulk deletes.
 */
package com.wellerix.migration.cma.master.core.metadata.mapping;

import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTableMap;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTableMapPK;

import java.util.Collection;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface HiveTableMapRepository extends JpaRepository<HiveTableMap, HiveTableMapPK> {

    /**
     * clearAutomatically clears the persistence context after the delete; the return value is the
     * deleted row count.
     */
    @Modifying(clearAutomatically = true)
    @Query("DELETE FROM HiveTableMap m WHERE m.planId = ?1 AND m.planVersionNo = ?2")
    int deleteByPlanVersion(Long planId, Integer planVersionNo);

    /**
     * Receives only non-empty id sets from HiveTableMapService.
     */
    @Modifying
    @Query("DELETE FROM HiveTableMap m WHERE m.planId = ?1 AND m.planVersionNo = ?2 AND m.hiveTableId IN ?3")
    int deleteByPlanVersionAndHiveTableIdIn(Long planId, Integer planVersionNo, Collection<Long> hiveTableIds);
}
