/*
 * Spring Data JPA access to HdfsLocationMap rows, with bulk deletes by plan version and a lookup
 * limited to each plan's latest version.
 */
package com.wellerix.migration.cma.master.core.mapping.hdfs;

import com.wellerix.migration.cma.master.commons.domain.scan.MappingDirection;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocationMap;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocationMapPK;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface HdfsLocationMapRepository extends JpaRepository<HdfsLocationMap, HdfsLocationMapPK> {


  /**
   * The bulk JPQL delete bypasses the persistence context, so the context is cleared afterwards to
   * keep already loaded rows of this plan version from being read back; the return value is the
   * deleted row count.
   */
  @Modifying(clearAutomatically = true)
  @Query("delete from HdfsLocationMap hlm where hlm.planId = ?1 and hlm.planVersionNo = ?2")
  int deleteByPlanVersion(Long planId, Integer planVersionNo);

  /**
   * Removes rows whose mappedParentId equals the third argument, that is, the sub-location rows
   * tied to one mapped parent.
   */
  @Modifying
  @Query("delete from HdfsLocationMap hlm where hlm.planId = ?1 and hlm.planVersionNo = ?2 and hlm.mappedParentId = ?3")
  int deleteByPlanVersionAndMappedParentId(Long planId, Integer planVersionNo, Long sourceId);

  /**
   * The join with Plan on latestVersionNo keeps only rows that belong to each plan's latest
   * version.
   */
  @Query("select lm from HdfsLocationMap lm join Plan p on lm.planId = p.id and lm.planVersionNo = p.latestVersionNo where lm.hdfsLocationId in (?1) and lm.mappingDirection = ?2")
  List<HdfsLocationMap> searchByLatestVersionAndMappingDirection(Collection<Long> hdfsLocationId, MappingDirection mappingDirection);
}
