/*
 * Reads location paths in bulk and bulk-deletes the mapped locations of a plan version, through
 * JPQL queries on BaseLocation.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data;

import com.wellerix.migration.cma.master.commons.domain.scan.data.BaseLocation;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface BaseLocationRepository extends JpaRepository<BaseLocation, Long> {

  /**
   * Builds the BaseLocationPath records inside the query. The bucket name comes from a scalar
   * subquery that finds a row only when the location is also an Ozone location, so other locations
   * get a null bucket. Requested ids with no row are absent from the result.
   */
  @Query("""
          SELECT new com.wellerix.migration.cma.master.core.sources.scan.data.BaseLocationPath(
            bl.id, bl.path, bl.storageProtocolType, 
            (SELECT bn.name FROM OzoneLocation oz JOIN oz.bucketNamespace bn WHERE oz.id = bl.id),
            bl.mappingStatus
          )
          FROM BaseLocation bl
          WHERE bl.id IN :locationIds
      """)
  List<BaseLocationPath> findPathsByIdIn(@Param("locationIds") Collection<Long> locationIds);

  /**
   * Deletes only NEW, MAPPED locations that are targets of the plan version's structure mappings,
   * and returns the row count. The bulk delete bypasses the persistence context, so
   * clearAutomatically clears it afterwards and entities loaded earlier are not served stale.
   */
  @Modifying(clearAutomatically = true)
  @Query(""" 
        DELETE FROM BaseLocation bl
        WHERE bl.id in (SELECT sm.targetLocationId FROM StructureMapping sm where sm.planId = ?1 and sm.planVersionNo = ?2)
            and bl.locationStatus = com.wellerix.migration.cma.master.commons.domain.scan.data.FSLocationStatus.NEW
            and bl.mappingStatus = com.wellerix.migration.cma.master.commons.domain.mapping.MappingStatus.MAPPED
      """)
  int deleteByPlanIdAndPlanVersionId(Long planId, Integer planVersionNo);
}
