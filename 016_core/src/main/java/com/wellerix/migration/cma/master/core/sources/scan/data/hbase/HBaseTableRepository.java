package com.wellerix.migration.cma.master.core.sources.scan.data.hbase;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HBaseTable;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * Repository for {@link HBaseTable}
 *
 */
public interface HBaseTableRepository extends JpaRepository<HBaseTable, Long> {

    /**
     * Derived query; the result is ordered only by the sort in pageable.
     */
    Page<HBaseTable> findAllByClusterId(ClusterPK clusterId, Pageable pageable);

    List<HBaseTable> findAllByIdIsIn(List<Long> hBaseTableIds);

    /**
     * Matches name exactly. This is the same column getDatabaseNames returns as the database name.
     */
    Page<HBaseTable> findAllByClusterIdAndName(ClusterPK clusterId, String name, Pageable pageable);

    /**
     * Query only by the keyword for the base view of tables
     *
     * @param clusterId cluster looking to search
     * @param keyword   keyword used to filter on
     * @param pageable  pagination and sort
     * @return page of the base view of the hbase table needed
     */
    @Query("SELECT h FROM HBaseTable h "
            + "WHERE h.clusterId = :clusterId "
            + "AND (:keyword is null "
            + "OR lower(cast(h.name as string)) like lower(concat('%', :keyword,'%')) "
            + "OR lower(cast(h.tableName as string)) like lower(concat('%', :keyword,'%')) "
            + "OR lower(cast(h.description as string)) like lower(concat('%', :keyword,'%')))")
    Page<HBaseTable> searchOnlyKeyword(@Param("clusterId") ClusterPK clusterId,
                                       @Param("keyword") String keyword,
                                       Pageable pageable);

    /**
     * A null keyword disables the text filter. Otherwise it is wrapped in % on both sides, so any
     * % or _ inside it also act as wildcards. The inner joins drop tables that have no labels, and
     * there is no bypass for a missing labels list. DISTINCT removes the extra row a table gets
     * for each additional matching label.
     */
    @Query("SELECT DISTINCT h FROM HBaseTable h "
            + "inner join h.labelVersions lv "
            + "inner join lv.label l "
            + "WHERE h.clusterId = :clusterId "
            + "AND (:keyword is null "
            + "OR lower(cast(h.name as string)) like lower(concat('%', :keyword,'%')) "
            + "OR lower(cast(h.tableName as string)) like lower(concat('%', :keyword,'%')) "
            + "OR lower(cast(h.description as string)) like lower(concat('%', :keyword,'%')))"
            + "AND l.id in :labels")
    Page<HBaseTable> search(@Param("clusterId") ClusterPK clusterId,
                          @Param("keyword") String keyword,
                          @Param("labels") List<Integer> labels,
                          Pageable pageable);


    /**
     * Return a page of hbase tables filtered by a transition id, keyword and labels
     *
     * @param transitionId transition id to filter on
     * @param keyword      tokens to search for in hbase table name, table name, and description
     * @param labels       label ids
     * @param pageable     pagination and sort info
     * @return page of hbase table filtered by parameters
     */
    @Query(value = "SELECT DISTINCT HT.* FROM hbase_table AS HT INNER JOIN transition_hbase_table AS THT ON THT.hbase_table_id = HT.id " +
            " INNER JOIN hbase_table_labels AS L  ON L.hbase_table_id = HT.id " +
            " INNER JOIN ( SELECT * FROM label AS MTL INNER JOIN transition_label AS LL ON LL.label_id = MTL.id WHERE LL.transition_id = :transitionId)" +
            " AS ML ON ML.id = L.label_id WHERE THT.transition_id = :transitionId AND (" +
            "(COALESCE(:labels, '') = '' OR ML.id IN (:labels)))" +
            "AND (:keyword is null OR lower(HT.name) like lower(concat('%', :keyword,'%')) " +
            "OR lower(HT.table_name) like lower(concat('%', :keyword,'%')) " +
            "OR lower(HT.description) like lower(concat('%', :keyword,'%')))",
            countQuery = "SELECT COUNT(DISTINCT HT.id) " +
                    " FROM hbase_table AS HT INNER JOIN transition_hbase_table AS THT ON THT.hbase_table_id = HT.id " +
                    " INNER JOIN hbase_table_labels AS L  ON L.hbase_table_id = HT.id " +
                    " INNER JOIN ( SELECT * FROM label AS MTL INNER JOIN transition_label AS LL ON LL.label_id = MTL.id WHERE LL.transition_id = :transitionId)" +
                    " AS ML ON ML.id = L.label_id WHERE THT.transition_id = :transitionId AND (" +
                    "(COALESCE(:labels, '') = '' OR ML.id IN (:labels)))" +
                    "AND (:keyword is null OR lower(HT.name) like lower(concat('%', :keyword,'%')) " +
                    "OR lower(HT.table_name) like lower(concat('%', :keyword,'%')) " +
                    "OR lower(HT.description) like lower(concat('%', :keyword,'%')))",
            nativeQuery = true)
    Page<HBaseTable> search(@Param("transitionId") Long transitionId,
                          @Param("keyword") String keyword,
                          @Param("labels") List<Integer> labels,
                          Pageable pageable);

    /**
     * find the distinct HBase database names
     * @param clusterId the cluster id
     * @param page Page element for the filtered database names. this allows for pagination
     */
    @Query("SELECT DISTINCT HT.name FROM HBaseTable AS HT WHERE HT.clusterId = :clusterId ORDER BY HT.name")
    Page<String> getDatabaseNames(@Param("clusterId") ClusterPK clusterId, Pageable page);

    /**
     * Only tables carrying at least one of the given label ids contribute a name. DISTINCT keeps
     * each name once even when several tables or labels match, and results are sorted by name.
     */
    @Query("SELECT DISTINCT HT.name FROM HBaseTable AS HT INNER JOIN HT.labelVersions lv INNER JOIN lv.label LABEL " +
            "WHERE HT.clusterId = :clusterId AND LABEL.id in :labels " +
            "ORDER BY HT.name")
    Page<String> getDatabaseNamesWithLabelFilter(
            @Param("clusterId") ClusterPK clusterId,
            @Param("labels") List<Integer> labels,
            Pageable page);

    /**
     * Every row shares the given databaseName, so ORDER BY HT.name fixes no order and the sort in
     * pageable decides it. As in search, DISTINCT removes the extra row a table gets for each
     * additional matching label.
     */
    @Query("SELECT DISTINCT HT FROM HBaseTable AS HT INNER JOIN HT.labelVersions lv INNER JOIN lv.label LABEL " +
            "WHERE HT.clusterId = :clusterId AND HT.name = :databaseName AND LABEL.id in :labels " +
            "ORDER BY HT.name")
    Page<HBaseTable> getTablesWithLabelFilter(
            @Param("clusterId") ClusterPK clusterId,
            @Param("databaseName") String databaseName,
            @Param("labels") List<Integer> labels,
            Pageable page);
}
