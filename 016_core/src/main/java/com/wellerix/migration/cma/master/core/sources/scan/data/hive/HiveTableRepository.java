/*
 * Spring Data JPA repository for scanned Hive table entities, with one family of queries for each
 * kind of lookup. Derived finders and simple JPQL select tables by cluster, database id or name,
 * table name, id list or location path. Search queries add a case-insensitive keyword match and
 * label filters, scoped either by cluster or, in native SQL, by transition. The plan queries
 * project each table into a PlanHiveTable together with a target HDFS or Ozone path resolved from
 * the plan's structure mappings. The methods share no state, and each one is an independent query.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.hive;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTable;
import com.wellerix.migration.cma.master.core.metadata.hive.PlanHiveTable;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.EntityGraph;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface HiveTableRepository extends JpaRepository<HiveTable, Long> {

    List<HiveTable> findAllByClusterId(ClusterPK clusterId);

    /**
     * Filters on the stored database id column itself with no join, so a table is matched even if
     * its database row is not loaded.
     */
    @Query("SELECT h FROM HiveTable h WHERE h.clusterId = :clusterId AND h.hiveDatabaseId = :hiveDatabaseId")
    List<HiveTable> findAllByClusterIdAndHiveDatabaseId(@Param("clusterId") ClusterPK clusterId, @Param("hiveDatabaseId") Long hiveDatabaseId);

    /**
     * The inner join drops tables that have no database, and the database name must match exactly.
     */
    @Query("SELECT h FROM HiveTable h JOIN h.hiveDatabase hd WHERE h.clusterId = :clusterId AND hd.name = :databaseName")
    List<HiveTable> findAllByClusterIdAndDatabaseName(@Param("clusterId") ClusterPK clusterId, @Param("databaseName") String databaseName);

    /**
     * The entity graph fetches labelVersions in the same query, so callers can read labels from
     * each row without a separate lazy load.
     */
    @EntityGraph(attributePaths = "labelVersions")
    Page<HiveTable> findAllByClusterId(ClusterPK clusterId, Pageable pageable);

    List<HiveTable> findAllByIdIsIn(List<Long> ids);

    /**
     * Matches cluster, database name and table name exactly, and returns a list because this query
     * does not enforce a single result.
     */
    @Query("SELECT h FROM HiveTable h JOIN h.hiveDatabase hd WHERE h.clusterId = :clusterId AND hd.name = :databaseName AND h.tblName = :tblName")
    List<HiveTable> findAllByClusterIdAndDatabaseNameAndTblName(@Param("clusterId") ClusterPK clusterId, @Param("databaseName") String databaseName, @Param("tblName") String tblName);

    /**
     * Paged form of the database-name lookup above, also fetching labelVersions eagerly.
     */
    @EntityGraph(attributePaths = "labelVersions")
    @Query("SELECT h FROM HiveTable h JOIN h.hiveDatabase hd WHERE h.clusterId = :clusterId AND hd.name = :databaseName")
    Page<HiveTable> findAllByClusterIdAndDatabaseName(@Param("clusterId") ClusterPK clusterId,
                                                      @Param("databaseName") String databaseName,
                                                      Pageable pageable);

    /**
     * The inner joins through labelVersions to label keep only tables carrying at least one label,
     * and a table with several matching labels would repeat, hence DISTINCT. A null keyword
     * disables the text filter; otherwise it is a case-insensitive substring match on database
     * name, table name or table type. For example, keyword "Sal" matches database "sales_dw". The
     * keyword OR group is closed before the label IN condition, so the label filter applies in
     * every case.
     */
    @Query("SELECT DISTINCT h FROM HiveTable h\n" +
            "inner join h.hiveDatabase hd\n" +
            "inner join h.labelVersions lv\n" +
            "inner join lv.label l\n" +
            "WHERE h.clusterId = :clusterId\n" +
            "AND (:keyword is null OR lower(cast(hd.name as string)) like lower(concat('%', :keyword,'%'))\n" +
            "OR lower(cast(h.tblName as string)) like lower(concat('%', :keyword,'%'))\n" +
            "OR lower(cast(h.tblType as string)) like lower(concat('%', :keyword,'%'))) " +
            "AND l.id in :labels\n")
    Page<HiveTable> search(@Param("clusterId") ClusterPK clusterId, @Param("keyword") String keyword,
                           @Param("labels") List<Integer> labels, Pageable pageable);

    /**
     * Uses a left join, so tables without a database still appear when keyword is null. With a
     * keyword, the null database name never matches, leaving only table name and type. There is no
     * label join, so rows cannot repeat and no DISTINCT is used.
     */
    @Query("SELECT h FROM HiveTable h\n" +
            "left join h.hiveDatabase hd\n" +
            "WHERE h.clusterId = :clusterId\n" +
            "AND (:keyword is null OR lower(cast(hd.name as string)) like lower(concat('%', :keyword,'%'))\n" +
            "OR lower(cast(h.tblName as string)) like lower(concat('%', :keyword,'%'))\n" +
            "OR lower(cast(h.tblType as string)) like lower(concat('%', :keyword,'%')))\n")
    Page<HiveTable> searchOnlyKeyword(@Param("clusterId") ClusterPK clusterId, @Param("keyword") String keyword,
                                      Pageable pageable);

    /**
     * Native SQL scoped by transition rather than cluster: transition_hive_table selects the
     * tables, and the ML subquery keeps only labels linked to the same transition. Because
     * hive_table_labels and ML are inner joins, only tables carrying at least one such label can
     * be returned. The count query repeats every join and condition and counts distinct HT.id, so
     * page totals line up with the DISTINCT rows. Column names here are the physical snake_case
     * names, not entity fields.
     */
    @Query(value = "SELECT DISTINCT HT.* " +
            "FROM hive_table AS HT " +
            "LEFT JOIN hive_database AS HD ON HD.id = HT.hive_database_id " +
            "INNER JOIN transition_hive_table AS THT ON THT.hive_table_id = HT.id " +
            " INNER JOIN hive_table_labels AS L " +
            " ON L.hive_table_id = HT.id " +
            " INNER JOIN ( SELECT * FROM label AS MTL INNER JOIN transition_label AS LL ON LL.label_id = MTL.id WHERE LL.transition_id = :transitionId) AS ML ON ML.id = L.label_id " +
            "WHERE THT.transition_id = :transitionId AND ((COALESCE(:labels, '') = '' OR ML.id IN (:labels)))" +
            "AND (:keyword is null OR lower(HD.name) like lower(concat('%', :keyword,'%')) " +
            "OR lower(HT.tbl_name) like lower(concat('%', :keyword,'%')) " +
            "OR lower(HT.tbl_type) like lower(concat('%', :keyword,'%')))",
            countQuery = "SELECT COUNT(DISTINCT HT.id) " +
                    "FROM hive_table AS HT " +
                    "LEFT JOIN hive_database AS HD ON HD.id = HT.hive_database_id " +
                    "INNER JOIN transition_hive_table AS THT ON THT.hive_table_id = HT.id " +
                    " INNER JOIN hive_table_labels AS L " +
                    " ON L.hive_table_id = HT.id " +
                    " INNER JOIN ( SELECT * FROM label AS MTL INNER JOIN transition_label AS LL ON LL.label_id = MTL.id WHERE LL.transition_id = :transitionId) AS ML ON ML.id = L.label_id " +
                    "WHERE THT.transition_id = :transitionId AND ((COALESCE(:labels, '') = '' OR ML.id IN (:labels)))" +
                    "AND (:keyword is null OR lower(HD.name) like lower(concat('%', :keyword,'%')) " +
                    "OR lower(HT.tbl_name) like lower(concat('%', :keyword,'%')) " +
                    "OR lower(HT.tbl_type) like lower(concat('%', :keyword,'%')))",

            nativeQuery = true)
    Page<HiveTable> search(@Param("transitionId") Long transitionId, @Param("keyword") String keyword,
                           @Param("labels") List<Integer> labels, Pageable pageable);

    /**
     * Reads names through HiveTable, so only databases holding at least one scanned table in the
     * cluster are listed, deduplicated and sorted by name.
     */
    @Query("SELECT DISTINCT hd.name FROM HiveTable AS HT " +
            "inner join HT.hiveDatabase hd " +
            "WHERE HT.clusterId = :clusterId ORDER BY hd.name")
    Page<String> getDatabaseNames(@Param("clusterId") ClusterPK clusterId, Pageable pageable);

    /**
     * Same as the previous query, narrowed to databases that have at least one table carrying one
     * of the given labels.
     */
    @Query("SELECT DISTINCT hd.name FROM HiveTable AS HT " +
            "inner join HT.hiveDatabase hd " +
            "inner join HT.labelVersions lv " +
            "inner join lv.label LABEL " +
            "WHERE HT.clusterId = :clusterId AND LABEL.id in :labels ORDER BY hd.name")
    Page<String> getDatabaseNamesWithLabelFilter(@Param("clusterId") ClusterPK clusterId,
                                                 @Param("labels") List<Integer> labels, Pageable pageable);

    /**
     * The label match sits in an id subquery instead of a join, so a table with several matching
     * labels still appears once without DISTINCT. Every row shares the same database name, so
     * order among the rows comes only from any sort in the Pageable.
     */
    @Query("SELECT HT FROM HiveTable AS HT\n" +
            "inner join HT.hiveDatabase hd\n" +
            "WHERE HT.clusterId = :clusterId AND hd.name = :databaseName AND HT.id in (SELECT HT2.id FROM HiveTable AS HT2\n" +
            "inner join HT2.labelVersions lv\n" +
            "inner join lv.label LABEL\n" +
            "WHERE LABEL.id in :labels) ORDER BY hd.name\n")
    Page<HiveTable> getTablesWithLabelFilter(@Param("clusterId") ClusterPK clusterId,
                                             @Param("databaseName") String databaseName,
                                             @Param("labels") List<Integer> labels, Pageable pageable);

    /**
     * Derived delete with no cluster condition: it removes every HiveTable in every cluster whose
     * id is absent from the list.
     */
    void deleteAllByIdNotIn(List<Long> ids);

    /**
     * Returned as a Set, so each table entity appears once. Names are matched exactly against the
     * set within one database and cluster.
     */
    @Query("SELECT h FROM HiveTable h JOIN h.hiveDatabase hd " +
            "WHERE h.clusterId = :clusterId AND hd.name = :dbName AND h.tblName IN :tableNames")
    Set<HiveTable> getHiveTables(@Param("clusterId") ClusterPK clusterId, @Param("dbName") String dbName,
                                 @Param("tableNames") Set<String> tableNames);

    /**
     * Matches tables whose locationPath equals any of the given paths within the cluster.
     */
    List<HiveTable> findByClusterIdAndLocationPathIn(ClusterPK clusterId, Collection<String> locationPaths);

    @Query(value = """
            SELECT DISTINCT new com.wellerix.migration.cma.master.core.metadata.hive.PlanHiveTable(
                ht,
                CASE
                  WHEN th.id IS NOT NULL THEN concat('hdfs:/', th.path)
                  WHEN toz.id IS NOT NULL THEN concat('ofs://', tv.serviceId, '/', tv.name, '/', tb.name, toz.path)
                  ELSE NULL
                END)
            FROM HiveTable ht
              JOIN ht.hiveDatabase hd
              JOIN ht.labelVersions lv
              JOIN PlanLabelVersion plv ON lv.labelId = plv.labelId
                  AND lv.labelVersionNo = plv.labelVersionNo
                  AND plv.planId = :planId AND plv.planVersionNo = :planVersionNo
              LEFT JOIN HdfsLocation hl ON ht.locationPath = hl.path
                  AND hl.clusterId = :clusterId
              LEFT JOIN StructureMapping sm ON sm.sourceLocationId = hl.id
                  AND sm.sourceRoleType = com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType.HDFS_DATA
                  AND sm.planId = :planId AND sm.planVersionNo = :planVersionNo
              LEFT JOIN HdfsLocation th ON sm.targetRoleType = com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType.HDFS_DATA
                  AND sm.targetLocationId = th.id
              LEFT JOIN OzoneLocation toz ON sm.targetRoleType = com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType.OZONE_DATA
                  AND sm.targetLocationId = toz.id
              LEFT JOIN BucketNamespace tb ON toz.bucketNamespaceId = tb.id
              LEFT JOIN VolumeNamespace tv ON tb.volumeNamespaceId = tv.id
            WHERE ht.clusterId = :clusterId
            ORDER BY ht.hiveDatabaseId, ht.tblName
            """,
            countQuery = """
                    SELECT COUNT(DISTINCT ht.id)
                    FROM HiveTable ht
                      JOIN ht.hiveDatabase hd
                      JOIN ht.labelVersions lv
                      JOIN PlanLabelVersion plv ON lv.labelId = plv.labelId
                          AND lv.labelVersionNo = plv.labelVersionNo
                          AND plv.planId = :planId AND plv.planVersionNo = :planVersionNo
                    WHERE ht.clusterId = :clusterId
                    """)
    Page<PlanHiveTable> findPlanHiveTables(@Param("planId") Long planId, @Param("planVersionNo") Integer planVersionNo,
                                           @Param("clusterId") ClusterPK clusterId, Pageable pageable);

    /**
     * Returns true as soon as one Hive table's location path equals the path of a listed HDFS
     * location on that table's own cluster.
     */
    @Query(value = """
            SELECT CASE WHEN COUNT(ht) > 0 THEN true ELSE false END
            FROM HiveTable ht
              JOIN HdfsLocation hl ON ht.locationPath = hl.path AND hl.clusterId = ht.clusterId
            WHERE hl.id IN :hdfsLocationIds
            """)
    boolean existsByHdfsLocationIds(@Param("hdfsLocationIds") List<Long> hdfsLocationIds);

    /**
     * Unpaged form of the plan projection, with identical joins and ordering by database id, then
     * table name, and no count query.
     */
    @Query(value = """
            SELECT DISTINCT new com.wellerix.migration.cma.master.core.metadata.hive.PlanHiveTable(
                ht,
                CASE
                  WHEN th.id IS NOT NULL THEN concat('hdfs:/', th.path)
                  WHEN toz.id IS NOT NULL THEN concat('ofs://', tv.serviceId, '/', tv.name, '/', tb.name, toz.path)
                  ELSE NULL
                END)
            FROM HiveTable ht
              JOIN ht.hiveDatabase hd
              JOIN ht.labelVersions lv
              JOIN PlanLabelVersion plv ON lv.labelId = plv.labelId
                  AND lv.labelVersionNo = plv.labelVersionNo
                  AND plv.planId = :planId AND plv.planVersionNo = :planVersionNo
              LEFT JOIN HdfsLocation hl ON ht.locationPath = hl.path
                  AND hl.clusterId = :clusterId
              LEFT JOIN StructureMapping sm ON sm.sourceLocationId = hl.id
                  AND sm.sourceRoleType = com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType.HDFS_DATA
                  AND sm.planId = :planId AND sm.planVersionNo = :planVersionNo
              LEFT JOIN HdfsLocation th ON sm.targetRoleType = com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType.HDFS_DATA
                  AND sm.targetLocationId = th.id
              LEFT JOIN OzoneLocation toz ON sm.targetRoleType = com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType.OZONE_DATA
                  AND sm.targetLocationId = toz.id
              LEFT JOIN BucketNamespace tb ON toz.bucketNamespaceId = tb.id
              LEFT JOIN VolumeNamespace tv ON tb.volumeNamespaceId = tv.id
            WHERE ht.clusterId = :clusterId
            ORDER BY ht.hiveDatabaseId, ht.tblName
            """)
    List<PlanHiveTable> findPlanHiveTables(@Param("planId") Long planId, @Param("planVersionNo") Integer planVersionNo,
                                           @Param("clusterId") ClusterPK clusterId);

}
