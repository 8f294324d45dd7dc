/*
 * Spring Data JPA repository for StructureMapping rows with composite key StructureMappingPK, and
 * most queries are limited to one plan id plus plan version number. It offers finders by role type
 * and location ids, and resolves display paths for mapped locations through chains of left joins.
 * It also matches mappings by source path and attaches the label versions assigned to the plan.
 * Other queries count or list Hive tables and databases whose target location URI is null, reading
 * them via MetadataMapping. A bulk delete removes one plan version's mappings.
 */
package com.wellerix.migration.cma.master.core.mapping;

import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMapping;
import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingPK;
import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType;
import com.wellerix.migration.cma.master.commons.mapping.StructureMappingView;
import com.wellerix.migration.cma.master.core.mapping.model.StructureMappingWithLabelVersion;

import java.util.List;
import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface StructureMappingRepository extends JpaRepository<StructureMapping, StructureMappingPK> {

    /**
     * Get all mappings associated to the plan and version
     * @param planId Plan ID
     * @param planVersionNo Plan Version
     * @return Mapping list
     */
    @Query("SELECT sm FROM StructureMapping sm WHERE sm.planId = :planId AND sm.planVersionNo = :planVersionNo")
    List<StructureMapping> findAllByPlanIdAndPlanVersionNo(@Param("planId") Long planId, @Param("planVersionNo") Integer planVersionNo);

    /**
     * Get all mappings associated to the plan and version, and get it in its "View" representation
     * @param planId Plan ID
     * @param planVersionNo Plan Version
     * @return Mapping list
     */
    @Query("SELECT new com.wellerix.migration.cma.master.commons.mapping.StructureMappingView(\n" +
            "    sm.sourceLocationId,\n" +
            "    coalesce(sh.path, concat('/', sv.serviceId,'/', sv.name, '/', sb.name, so.path), sn.path,\n" +
            "             concat('/', scs.name, '/', scv.name, '/', sca.name),\n" +
            "             concat('/', scrs.name, '/', scrvc.name, '/', scrp.poolName, '/', scr.name),\n" +
            "             sg.path),\n" +
            "    sm.sourceRoleType,\n" +
            "    sm.targetLocationId, coalesce(th.path, concat('/', tv.serviceId,'/', tv.name, '/', tb.name, to.path), tg.path), sm.targetRoleType)\n" +
            "    FROM StructureMapping sm\n" +
            "        left join HdfsLocation sh on sm.sourceRoleType = com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType.HDFS_DATA and sm.sourceLocationId = sh.id\n" +
            "        left join OzoneLocation so on sm.sourceRoleType = com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType.OZONE_DATA and sm.sourceLocationId = so.id\n" +
            "        left join NodeLocation  sn on sm.sourceRoleType = com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType.NODE_DATA and sm.sourceLocationId = sn.id\n" +
            "        left join BucketNamespace sb on so.bucketNamespaceId = sb.id\n" +
            "        left join VolumeNamespace sv on sb.volumeNamespaceId = sv.id\n" +
            "        left join CdeAirflow sca on sm.sourceRoleType = com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType.CDE_AIRFLOW and sm.sourceLocationId = sca.id\n" +
            "        left join CdeVirtualCluster scv on sca.cdeVirtualClusterId = scv.id\n" +
            "        left join CdeService scs on scv.cdeServiceId = scs.id\n" +
            "        left join CdeResource scr on sm.sourceRoleType = com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType.CDE_RESOURCE and sm.sourceLocationId = scr.id\n" +
            "        left join CdeResourcePool scrp on scr.resourcePool = scrp\n" +
            "        left join CdeVirtualCluster scrvc on scrp.virtualCluster = scrvc\n" +
            "        left join CdeService scrs on scrvc.cdeServiceId = scrs.id\n" +
            "        left join GitHubFile sg on sm.sourceRoleType = com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType.GITHUB_FILE and sm.sourceLocationId = sg.id\n" +
            "        left join HdfsLocation th on sm.targetRoleType = com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType.HDFS_DATA and sm.targetLocationId = th.id\n" +
            "        left join OzoneLocation to on sm.targetRoleType = com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType.OZONE_DATA and sm.targetLocationId = to.id\n" +
            "        left join BucketNamespace tb on to.bucketNamespaceId = tb.id\n" +
            "        left join VolumeNamespace tv on tb.volumeNamespaceId = tv.id\n" +
            "        left join GitHubFile tg on sm.targetRoleType = com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType.GITHUB_FILE and sm.targetLocationId = tg.id\n" +
            "        WHERE sm.planId = :planId AND sm.planVersionNo = :planVersionNo\n")
    List<StructureMappingView> findStructureMappingViewsByPlanIdAndVersion(@Param("planId") Long planId, @Param("planVersionNo") Integer planVersionNo);

    /**
     * Derived query: target role type equals the argument and target location id is in the set. It
     * has no plan or version condition, so it returns matching mappings from every plan. Returning
     * a Set merges entities that compare equal.
     */
    Set<StructureMapping> findByTargetRoleTypeAndTargetLocationIdIn(StructureMappingRoleType targetRoleType, Set<Long> targetLocationIds);

    /**
     * Same role-type and target-id filter as the derived finder, but limited to a single plan
     * version.
     */
    @Query("FROM StructureMapping sm\n" +
            "WHERE sm.planId = :planId AND sm.planVersionNo = :planVersionNo AND sm.targetRoleType = :targetRoleType AND sm.targetLocationId IN :targetLocationIds\n")
    Set<StructureMapping> findPlanMappingsByTargetRoleTypeAndTargetLocationIds(@Param("planId") Long planId, @Param("planVersionNo") Integer planVersionNo,
                                                                               @Param("targetRoleType") StructureMappingRoleType targetRoleType, @Param("targetLocationIds") Set<Long> targetLocationIds);

    /**
     * All mappings of one plan version whose source side has the given role type.
     */
    @Query("FROM StructureMapping sm\n" +
            "WHERE sm.planId = :planId AND sm.planVersionNo = :planVersionNo AND sm.sourceRoleType = :sourceRoleType\n")
    List<StructureMapping> findAllByPlanIdAndPlanVersionNoAndSourceRoleType(@Param("planId") Long planId, @Param("planVersionNo") Integer planVersionNo,
                                                              @Param("sourceRoleType") StructureMappingRoleType sourceRoleType);

    /**
     * All mappings of one plan version whose target side has the given role type.
     */
    @Query("FROM StructureMapping sm\n" +
            "WHERE sm.planId = :planId AND sm.planVersionNo = :planVersionNo AND sm.targetRoleType = :targetRoleType\n")
    List<StructureMapping> findAllByPlanIdAndPlanVersionNoAndTargetRoleType(@Param("planId") Long planId, @Param("planVersionNo") Integer planVersionNo,
                                                              @Param("targetRoleType") StructureMappingRoleType targetRoleType);

    /**
     * Requires both role types to match, so the result is a subset of each single-role query for
     * the same plan version.
     */
    @Query("FROM StructureMapping sm\n" +
            "WHERE sm.planId = :planId AND sm.planVersionNo = :planVersionNo AND sm.sourceRoleType = :sourceRoleType AND sm.targetRoleType = :targetRoleType\n")
    List<StructureMapping> findAllByPlanIdAndPlanVersionNoAndRoleTypes(@Param("planId") Long planId, @Param("planVersionNo") Integer planVersionNo,
                                                                          @Param("sourceRoleType") StructureMappingRoleType sourceRoleType,
                                                                          @Param("targetRoleType") StructureMappingRoleType targetRoleType);

    /**
     * Finds mappings whose source location path is in sourcePaths, for HDFS, node and Ozone
     * sources only. Each LEFT JOIN puts the role type in its ON clause, so a source id is looked
     * up only in the table for its own role. The other aliases stay null and fail their IN tests.
     * An Ozone path is built as slash, volume name, slash, bucket name, slash, location path. For
     * example, volume v1, bucket b1 and path data/x give /v1/b1/data/x. DISTINCT removes duplicate
     * rows.
     */
    @Query("SELECT DISTINCT sm FROM StructureMapping sm\n" +
            "LEFT JOIN HdfsLocation hdfs ON sm.sourceRoleType = com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType.HDFS_DATA AND sm.sourceLocationId = hdfs.id\n" +
            "LEFT JOIN NodeLocation node ON sm.sourceRoleType = com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType.NODE_DATA AND sm.sourceLocationId = node.id\n" +
            "LEFT JOIN OzoneLocation ozone ON sm.sourceRoleType = com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType.OZONE_DATA AND sm.sourceLocationId = ozone.id\n" +
            "LEFT JOIN ozone.bucketNamespace bn\n" +
            "LEFT JOIN bn.volumeNamespace vn\n" +
            "WHERE sm.planId = :planId\n" +
            "  AND sm.planVersionNo = :planVersionNo\n" +
            "  AND sm.targetRoleType IN :targetRoleTypes\n" +
            "  AND (\n" +
            "    (hdfs.path IN :sourcePaths) OR\n" +
            "    (node.path IN :sourcePaths) OR\n" +
            "    (concat('/', vn.name, '/', bn.name, '/', ozone.path) IN :sourcePaths)\n" +
            "  )\n")
    List<StructureMapping> findAllByPlanIdAndVersionAndTargetRoleTypesAndSourcePaths(@Param("planId") Long planId,
                                                                                     @Param("planVersionNo") Integer planVersionNo,
                                                                                     @Param("targetRoleTypes") List<StructureMappingRoleType> targetRoleTypes,
                                                                                     @Param("sourcePaths") Set<String> sourcePaths);

    /**
     * Pairs each mapping of the plan version with a label id and label version number. Each of the
     * four subqueries joins its label table to PlanLabelVersion for this plan and version, so only
     * labels assigned to that version count. The HDFS and Ozone joins also require the matching
     * source role; the Hive SQL file and Spark execution joins match on sourceLocationId alone.
     * coalesce takes the first non-null in the order HDFS, Ozone, Hive SQL file, Spark. Because
     * every join is left, a mapping with no label still appears, with nulls. Several matches give
     * several rows, and DISTINCT folds only identical ones.
     */
    @Query(" SELECT distinct new com.wellerix.migration.cma.master.core.mapping.model.StructureMappingWithLabelVersion(\n" +
        "     sm, cast(coalesce(assignedHdfsLabels.labelId, assignedOzoneLabels.labelId, assignedHiveSqlFileLabels.labelId, assignedSparkAppExecutionLabels.labelId) as long),\n" +
        "     coalesce(assignedHdfsLabels.labelVersionNo, assignedOzoneLabels.labelVersionNo, assignedHiveSqlFileLabels.labelVersionNo, assignedSparkAppExecutionLabels.labelVersionNo)\n" +
        " )\n" +
        " FROM StructureMapping sm\n" +
        "   left join (\n" +
        "       select hl.hdfsLocationId as hdfsLocationId, hl.labelId as labelId, hl.labelVersionNo as labelVersionNo from HdfsLocationLabels hl \n" +
        "       join PlanLabelVersion plv on hl.labelId = plv.labelId and hl.labelVersionNo = plv.labelVersionNo and plv.planId = :planId and plv.planVersionNo = :planVersionNo) as assignedHdfsLabels on sm.sourceLocationId = assignedHdfsLabels.hdfsLocationId and sm.sourceRoleType = com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType.HDFS_DATA\n" +
        "   left join (\n" +
        "       select ol.ozoneLocationId as ozoneLocationId, ol.labelId as labelId, ol.labelVersionNo as labelVersionNo from OzoneLocationLabels ol \n" +
        "       join PlanLabelVersion plv on ol.labelId = plv.labelId and ol.labelVersionNo = plv.labelVersionNo and plv.planId = :planId and plv.planVersionNo = :planVersionNo) as assignedOzoneLabels on sm.sourceLocationId = assignedOzoneLabels.ozoneLocationId and sm.sourceRoleType = com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType.OZONE_DATA\n" +
        "   left join (\n" +
        "       select hsf.locationId as locationId, hsfl.labelId as labelId, hsfl.labelVersionNo as labelVersionNo from HiveSQLFileLabels hsfl \n" +
        "       join PlanLabelVersion plv on hsfl.labelId = plv.labelId and hsfl.labelVersionNo = plv.labelVersionNo and plv.planId = :planId and plv.planVersionNo = :planVersionNo\n" +
        "       join HiveSQLFile hsf on  hsfl.hiveSqlFileServerId = hsf.serverId and hsfl.hiveSqlFileClusterId = hsf.clusterId and hsfl.hiveSqlFileHashedPath = hsf.hashedPath\n" +
        "       ) as assignedHiveSqlFileLabels on sm.sourceLocationId = assignedHiveSqlFileLabels.locationId\n" +
        "   left join (\n" +
        "       select sae.locationId as locationId, sael.labelId as labelId, sael.labelVersionNo as labelVersionNo from SparkAppExecutionLabels sael \n" +
        "       join PlanLabelVersion plv on sael.labelId = plv.labelId and sael.labelVersionNo = plv.labelVersionNo and plv.planId = :planId and plv.planVersionNo = :planVersionNo\n" +
        "       join SparkAppExecution sae on  sael.serverId = sae.serverId and sael.clusterId = sae.clusterId and sael.executionId = sae.executionId\n" +
        "       ) as assignedSparkAppExecutionLabels on sm.sourceLocationId = assignedSparkAppExecutionLabels.locationId\n" +
        "     WHERE sm.planId = :planId AND sm.planVersionNo = :planVersionNo\n")
    List<StructureMappingWithLabelVersion> findAllByPlanIdAndPlanVersionNoWithAssignedLabelVersion(@Param("planId") Long planId, @Param("planVersionNo") Integer planVersionNo);

    /**
     * Counts Hive tables that are targets of this plan version's HIVE_TABLE_DATA metadata mappings
     * and have a null locationUri. DISTINCT on the table id counts each table once. For example,
     * three mappings that all target table 12 add 1.
     */
    @Query("SELECT COUNT(DISTINCT ht.id) FROM MetadataMapping mm\n" +
            "JOIN HiveTable ht ON ht.id = mm.targetEntityId\n" +
            "WHERE mm.planId = :planId AND mm.planVersionNo = :planVersionNo\n" +
            "AND mm.sourceRoleType = com.wellerix.migration.cma.master.commons.domain.metadata.MetadataMappingRoleType.HIVE_TABLE_DATA\n" +
            "AND ht.locationUri IS NULL\n")
    long countHiveTablesWithNullLocationUri(@Param("planId") Long planId, @Param("planVersionNo") Integer planVersionNo);

    /**
     * Same count as for tables, but for Hive databases targeted by HIVE_DATABASE_DATA metadata
     * mappings with a null locationUri.
     */
    @Query("SELECT COUNT(DISTINCT hd.id) FROM MetadataMapping mm\n" +
            "JOIN HiveDatabase hd ON hd.id = mm.targetEntityId\n" +
            "WHERE mm.planId = :planId AND mm.planVersionNo = :planVersionNo\n" +
            "AND mm.sourceRoleType = com.wellerix.migration.cma.master.commons.domain.metadata.MetadataMappingRoleType.HIVE_DATABASE_DATA\n" +
            "AND hd.locationUri IS NULL\n")
    long countHiveDatabasesWithNullLocationUri(@Param("planId") Long planId, @Param("planVersionNo") Integer planVersionNo);

    /**
     * For the same null-URI targets, returns the locationPath of the source-side table or
     * database. The source id is joined to the same entity type as the target. Sources with a null
     * locationPath are left out. UNION merges the table and database branches, and the Set return
     * type removes any path that appears in both. Paths come back as stored, so matching them
     * against other strings needs exact equality.
     */
    @Query("SELECT DISTINCT src_ht.locationPath FROM MetadataMapping mm\n" +
            "JOIN HiveTable target_ht ON target_ht.id = mm.targetEntityId\n" +
            "JOIN HiveTable src_ht ON src_ht.id = mm.sourceEntityId\n" +
            "WHERE mm.planId = :planId AND mm.planVersionNo = :planVersionNo\n" +
            "AND mm.sourceRoleType = com.wellerix.migration.cma.master.commons.domain.metadata.MetadataMappingRoleType.HIVE_TABLE_DATA\n" +
            "AND target_ht.locationUri IS NULL\n" +
            "AND src_ht.locationPath IS NOT NULL\n" +
            "UNION\n" +
            "SELECT DISTINCT src_hd.locationPath FROM MetadataMapping mm2\n" +
            "JOIN HiveDatabase target_hd ON target_hd.id = mm2.targetEntityId\n" +
            "JOIN HiveDatabase src_hd ON src_hd.id = mm2.sourceEntityId\n" +
            "WHERE mm2.planId = :planId AND mm2.planVersionNo = :planVersionNo\n" +
            "AND mm2.sourceRoleType = com.wellerix.migration.cma.master.commons.domain.metadata.MetadataMappingRoleType.HIVE_DATABASE_DATA\n" +
            "AND target_hd.locationUri IS NULL\n" +
            "AND src_hd.locationPath IS NOT NULL\n")
    Set<String> findSourceLocationPathsWithNullTargetLocationUri(@Param("planId") Long planId, @Param("planVersionNo") Integer planVersionNo);
    /**
     * Bulk JPQL delete with positional parameters that returns the number of rows removed. It
     * skips entity lifecycle callbacks and cascades, and it needs an active transaction.
     * clearAutomatically clears the persistence context afterwards, so deleted mappings are not
     * served from it. This also detaches every other managed entity and drops any changes not yet
     * flushed.
     */
    @Modifying(clearAutomatically = true)
    @Query("DELETE FROM StructureMapping sm WHERE sm.planId = ?1 AND sm.planVersionNo = ?2")
    int deleteByPlanVersion(Long planId, Integer planVersion);

}
