/*
 * Spring Data JPA repository for MetadataMapping rows, each linking a source entity to a target
 * entity, with each side tagged by a MetadataMappingRoleType. Almost every query is scoped to one
 * plan and plan version, so callers pass the pair (planId, planVersionNo) together. The exception
 * is findByTargetRoleTypeAndTargetEntityIdIn, which searches across all plans. Two queries build
 * projections instead of entities: one resolves display names and locations through role-typed
 * left joins, and the other attaches the label version assigned in the plan. deleteByPlanVersion
 * removes a whole plan version in one bulk statement.
 */
package com.wellerix.migration.cma.master.core.metadata.mapping;

import com.wellerix.migration.cma.master.commons.domain.metadata.MetadataMapping;
import com.wellerix.migration.cma.master.commons.domain.metadata.MetadataMappingPK;
import com.wellerix.migration.cma.master.commons.domain.metadata.MetadataMappingRoleType;
import com.wellerix.migration.cma.master.commons.domain.metadata.MetadataMappingView;
import com.wellerix.migration.cma.master.core.metadata.mapping.model.MetadataMappingWithLabelVersion;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface MetadataMappingRepository extends JpaRepository<MetadataMapping, MetadataMappingPK> {

    /**
     * Returns raw entities for one plan version; an unknown plan or version gives an empty list
     * rather than an error.
     */
    @Query("SELECT mm FROM MetadataMapping mm WHERE mm.planId = :planId AND mm.planVersionNo = :planVersionNo")
    List<MetadataMapping> findAllByPlanIdAndPlanVersionNo(@Param("planId") Long planId,
                                                          @Param("planVersionNo") Integer planVersionNo);

    /**
     * Each side is joined to a Hive database, Hive table or Airflow row only when its role type
     * matches, so for one role type at most one join on that side finds a row and coalesce picks
     * its value. A source of role CDE_AIRFLOW gets a location built from the service, virtual
     * cluster and Airflow names, e.g. service "s1", cluster "vc1", Airflow "a1" gives
     * "/s1/vc1/a1". The target side matches role AIRFLOW and uses the dagId as location. A role
     * type with no matching join leaves name and location null in the view.
     */
    @Query(value = """
            SELECT new com.wellerix.migration.cma.master.commons.domain.metadata.MetadataMappingView(
                mm.sourceEntityId,
                coalesce(sdb.name, st.tblName, sca.name),
                mm.sourceRoleType,
                coalesce(sdb.locationUri, st.locationUri, concat('/', scas.name, '/', scav.name, '/', sca.name)),
                mm.targetEntityId,
                coalesce(tdb.name, tt.tblName, ta.name),
                mm.targetRoleType,
                coalesce(tdb.locationUri, tt.locationUri, ta.dagId)
            )
            FROM MetadataMapping mm
                left join HiveDatabase sdb on mm.sourceRoleType = com.wellerix.migration.cma.master.commons.domain.metadata.MetadataMappingRoleType.HIVE_DATABASE_DATA and mm.sourceEntityId = sdb.id
                left join HiveTable st on mm.sourceRoleType = com.wellerix.migration.cma.master.commons.domain.metadata.MetadataMappingRoleType.HIVE_TABLE_DATA and mm.sourceEntityId = st.id
                left join CdeAirflow sca on mm.sourceRoleType = com.wellerix.migration.cma.master.commons.domain.metadata.MetadataMappingRoleType.CDE_AIRFLOW and mm.sourceEntityId = sca.id
                left join CdeVirtualCluster scav on sca.cdeVirtualClusterId = scav.id
                left join CdeService scas on scav.cdeServiceId = scas.id
                left join HiveDatabase tdb on mm.targetRoleType = com.wellerix.migration.cma.master.commons.domain.metadata.MetadataMappingRoleType.HIVE_DATABASE_DATA and mm.targetEntityId = tdb.id
                left join HiveTable tt on mm.targetRoleType = com.wellerix.migration.cma.master.commons.domain.metadata.MetadataMappingRoleType.HIVE_TABLE_DATA and mm.targetEntityId = tt.id
                left join CdeAirflow ta on mm.targetRoleType = com.wellerix.migration.cma.master.commons.domain.metadata.MetadataMappingRoleType.AIRFLOW and mm.targetEntityId = ta.id
            WHERE mm.planId = :planId AND mm.planVersionNo = :planVersionNo
            """)
    List<MetadataMappingView> findMetadataMappingViewsByPlanIdAndVersion(@Param("planId") Long planId,
                                                                         @Param("planVersionNo") Integer planVersionNo);

    /**
     * Returns a Set, so mappings are deduplicated by the entity's equality rather than kept in
     * query order.
     */
    @Query("""
            FROM MetadataMapping mm
            WHERE mm.planId = :planId AND mm.planVersionNo = :planVersionNo AND mm.targetRoleType = :targetRoleType AND mm.targetEntityId IN :targetEntityIds
            """)
    Set<MetadataMapping> findPlanMappingsByTargetRoleTypeAndTargetEntityIds(@Param("planId") Long planId,
                                                                            @Param("planVersionNo") Integer planVersionNo,
                                                                            @Param("targetRoleType") MetadataMappingRoleType targetRoleType,
                                                                            @Param("targetEntityIds") Set<Long> targetEntityIds);

    /**
     * Lists every mapping in the plan version whose source side has the given role type,
     * regardless of source entity id.
     */
    @Query("""
            FROM MetadataMapping mm
            WHERE mm.planId = :planId AND mm.planVersionNo = :planVersionNo
              AND mm.sourceRoleType = :sourceRoleType
            """)
    List<MetadataMapping> findByPlanAndSourceRoleType(@Param("planId") Long planId,
                                                      @Param("planVersionNo") Integer planVersionNo,
                                                      @Param("sourceRoleType") MetadataMappingRoleType sourceRoleType);

    /**
     * The Optional is empty when nothing matches; if more than one row matches, Spring Data throws
     * an incorrect-result-size exception instead of picking one.
     */
    @Query("""
            FROM MetadataMapping mm
            WHERE mm.planId = :planId AND mm.planVersionNo = :planVersionNo
              AND mm.sourceRoleType = :sourceRoleType AND mm.sourceEntityId = :sourceEntityId
            """)
    Optional<MetadataMapping> findByPlanAndSourceRoleTypeAndSourceEntityId(@Param("planId") Long planId,
                                                                           @Param("planVersionNo") Integer planVersionNo,
                                                                           @Param("sourceRoleType") MetadataMappingRoleType sourceRoleType,
                                                                           @Param("sourceEntityId") Long sourceEntityId);

    /**
     * Batch form of the single-source lookup above; ids in the set that have no mapping simply
     * contribute no rows.
     */
    @Query("""
            FROM MetadataMapping mm
            WHERE mm.planId = :planId AND mm.planVersionNo = :planVersionNo
              AND mm.sourceRoleType = :sourceRoleType AND mm.sourceEntityId IN :sourceEntityIds
            """)
    List<MetadataMapping> findByPlanAndSourceRoleTypeAndSourceEntityIds(@Param("planId") Long planId,
                                                                        @Param("planVersionNo") Integer planVersionNo,
                                                                        @Param("sourceRoleType") MetadataMappingRoleType sourceRoleType,
                                                                        @Param("sourceEntityIds") Set<Long> sourceEntityIds);

    /**
     * There is no plan or version filter, so this finds mappings that point at the given targets
     * in any plan. This makes it usable for checking whether a target is already used anywhere.
     */
    @Query("""
            FROM MetadataMapping mm
            WHERE mm.targetRoleType = :targetRoleType AND mm.targetEntityId IN :targetEntityIds
            """)
    Set<MetadataMapping> findByTargetRoleTypeAndTargetEntityIdIn(@Param("targetRoleType") MetadataMappingRoleType targetRoleType,
                                                                 @Param("targetEntityIds") Set<Long> targetEntityIds);


    /**
     * The label id prefers a table label, falls back to a database label, and is 0 when neither
     * applies; the version is then null. Both subqueries keep only labels that PlanLabelVersion
     * lists for this same plan and version. The join condition on sourceRoleType means table
     * labels attach only to table sources and database labels only to database sources. A source
     * carrying several assigned labels yields one row per label; distinct removes only identical
     * tuples. The trailing backslash in the text block joins the select onto the next line without
     * a newline.
     */
    @Query(value = """
             SELECT distinct new com.wellerix.migration.cma.master.core.metadata.mapping.model.MetadataMappingWithLabelVersion(
                 mm, cast(coalesce(assignedTableLabels.labelId, assignedDbLabels.labelId, 0L) as long),
                 coalesce(assignedTableLabels.labelVersionNo, assignedDbLabels.labelVersionNo)
             )
             FROM MetadataMapping mm
               left join (
                   select htl.hiveTableId as hiveTableId, htl.labelId as labelId, htl.labelVersionNo as labelVersionNo from HiveTableLabels htl \
                   join PlanLabelVersion plv on htl.labelId = plv.labelId and htl.labelVersionNo = plv.labelVersionNo and plv.planId = :planId and plv.planVersionNo = :planVersionNo) as assignedTableLabels on mm.sourceEntityId = assignedTableLabels.hiveTableId and mm.sourceRoleType = com.wellerix.migration.cma.master.commons.domain.metadata.MetadataMappingRoleType.HIVE_TABLE_DATA
               left join (
                   select hdl.hiveDatabaseId as hiveDatabaseId, hdl.labelId as labelId, hdl.labelVersionNo as labelVersionNo from HiveDatabaseLabels hdl \
                   join PlanLabelVersion plv on hdl.labelId = plv.labelId and hdl.labelVersionNo = plv.labelVersionNo and plv.planId = :planId and plv.planVersionNo = :planVersionNo) as assignedDbLabels on mm.sourceEntityId = assignedDbLabels.hiveDatabaseId and mm.sourceRoleType = com.wellerix.migration.cma.master.commons.domain.metadata.MetadataMappingRoleType.HIVE_DATABASE_DATA
             WHERE mm.planId = :planId AND mm.planVersionNo = :planVersionNo
            """
    )
    List<MetadataMappingWithLabelVersion> findAllByPlanIdAndPlanVersionNoWithAssignedLabelVersion(@Param("planId") Long planId,
                                                                                                  @Param("planVersionNo") Integer planVersionNo);

    /**
     * The target-side counterpart of the source lookup: empty when unmatched, and an exception if
     * the plan version holds two mappings for the same target.
     */
    @Query("""
            FROM MetadataMapping mm
            WHERE mm.planId = :planId AND mm.planVersionNo = :planVersionNo
              AND mm.targetRoleType = :targetRoleType AND mm.targetEntityId = :targetEntityId
            """)
    Optional<MetadataMapping> findByPlanAndTargetRoleTypeAndTargetEntityId(@Param("planId") Long planId,
                                                                           @Param("planVersionNo") Integer planVersionNo,
                                                                           @Param("targetRoleType") MetadataMappingRoleType targetRoleType,
                                                                           @Param("targetEntityId") Long targetEntityId);


    /**
     * A bulk JPQL delete bypasses entity callbacks and cascades and returns the number of rows
     * removed. clearAutomatically empties the persistence context afterwards, so entities loaded
     * earlier in the transaction are not served stale.
     */
    @Modifying(clearAutomatically = true)
    @Query("DELETE FROM MetadataMapping mm WHERE mm.planId = ?1 AND mm.planVersionNo = ?2")
    int deleteByPlanVersion(Long planId, Integer planVersionNo);

}
