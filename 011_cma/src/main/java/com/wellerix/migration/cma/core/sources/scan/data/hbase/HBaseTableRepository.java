/*
 * Spring Data JPA repository for HBase table entities, offering paged lookups and case-insensitive
 * keyword search. Derived queries list tables by source cluster or fetch them by id. JPQL queries
 * scope a search by source cluster, and a native SQL query scopes it by transition. In every
 * search a null keyword turns the text filter off; otherwise the keyword must appear as a
 * substring of the name, the table name or the description.
 */
package com.wellerix.migration.cma.core.sources.scan.data.hbase;

import com.wellerix.migration.cma.commons.domain.scan.data.HBaseTable;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface HBaseTableRepository extends JpaRepository<HBaseTable, Long> {
    /**
     * Derived query that matches on the whole composite cluster key, so both the server id and the
     * cluster id must be equal.
     */
    Page<HBaseTable> findAllBySourceClusterId(SourceClusterPK key,
                                              Pageable pageable);

    /**
     * Derived IN query over primary keys; an id with no matching row yields no element, so the
     * result can be shorter than the input list.
     */
    List<HBaseTable> findAllByIdIsIn(List<Long> hbaseTableIds);

    /**
     * Both sides are lower-cased and the keyword is wrapped in % wildcards, so keyword "Log"
     * matches a table named "user_logs".
     */
    @Query("SELECT h FROM HBaseTable h " +
            "WHERE h.sourceClusterId = :sourceClusterId " +
            "AND (:keyword is null OR lower(cast(h.name as string)) like lower(concat('%', :keyword,'%')) " +
            "OR lower(cast(h.tableName as string)) like lower(concat('%', :keyword,'%')) " +
            "OR lower(cast(h.description as string)) like lower(concat('%', :keyword,'%')))")
    Page<HBaseTable> searchOnlyKeyword(@Param("sourceClusterId") SourceClusterPK sourceClusterId,
                                  @Param("keyword") String keyword,
                                  Pageable pageable);

    /**
     * The inner join on labels drops tables that have no labels at all. A table is kept when at
     * least one of its labels is in the list, and DISTINCT stops a table that matches two listed
     * labels from appearing twice. The service calls this only with a non-empty label list.
     */
    @Query("SELECT DISTINCT h FROM HBaseTable h inner join h.labels l " +
            "WHERE h.sourceClusterId = :sourceClusterId " +
            "AND (:keyword is null OR lower(cast(h.name as string)) like lower(concat('%', :keyword,'%')) " +
            "OR lower(cast(h.tableName as string)) like lower(concat('%', :keyword,'%')) " +
            "OR lower(cast(h.description as string)) like lower(concat('%', :keyword,'%')))" +
            "AND l.name in :labels")
    Page<HBaseTable> search(@Param("sourceClusterId") SourceClusterPK sourceClusterId,
                            @Param("keyword") String keyword,
                            @Param("labels") List<String> labels,
                            Pageable pageable);

    /**
     * Native SQL scoped by transition rather than by source cluster. A table qualifies only if it
     * is linked to the transition and carries a label that is also linked to that transition, even
     * when no label filter is given. coalesce(:labels, '') = '' disables the label filter when
     * labels is null. The count query repeats the same joins and filters with COUNT(DISTINCT
     * HT.ID) so the page total matches the distinct rows returned, which means both strings must
     * be edited together.
     */
    @Query(value = "SELECT DISTINCT HT.* " +
            "FROM HBASE_TABLE AS HT " +
            "INNER JOIN TRANSITION_HBASE_TABLE AS THT ON THT.HBASE_TABLE_ID = HT.ID " +
            "INNER JOIN HBASE_TABLE_LABELS AS L " +
            "ON L.HBASE_TABLE_ID = HT.ID " +
            "INNER JOIN ( " +
            "SELECT * FROM LABEL AS MTL INNER JOIN TRANSITION_LABEL AS LL ON LL.LABEL_ID = MTL.ID WHERE LL.TRANSITION_ID = :transitionId" +
            ") AS ML ON ML.ID = L.LABEL_ID " +
            "WHERE THT.TRANSITION_ID = :transitionId " +
            "AND ((coalesce(:labels, '') = '' OR ML.NAME IN (:labels)))" + // labels filter among the table's labels that belong to the transition
            "AND (:keyword is null OR lower(HT.NAME) like lower(concat('%', :keyword,'%')) " +
            "OR lower(HT.TABLE_NAME) like lower(concat('%', :keyword,'%')) " +
            "OR lower(HT.DESCRIPTION) like lower(concat('%', :keyword,'%')))",
            countQuery = "SELECT COUNT(DISTINCT HT.ID) " +
                    " FROM HBASE_TABLE AS HT " +
                    "INNER JOIN TRANSITION_HBASE_TABLE AS THT ON THT.HBASE_TABLE_ID = HT.ID " +
                    "INNER JOIN HBASE_TABLE_LABELS AS L " +
                    "ON L.HBASE_TABLE_ID = HT.ID " +
                    "INNER JOIN ( " +
                    "SELECT * FROM LABEL AS MTL INNER JOIN TRANSITION_LABEL AS LL ON LL.LABEL_ID = MTL.ID WHERE LL.TRANSITION_ID = :transitionId" +
                    ") AS ML ON ML.ID = L.LABEL_ID " +
                    "WHERE THT.TRANSITION_ID = :transitionId " +
                    "AND ((coalesce(:labels, '') = '' OR ML.NAME IN (:labels)))" + // labels filter among the table's labels that belong to the transition
                    "AND (:keyword is null OR lower(HT.NAME) like lower(concat('%', :keyword,'%')) " +
                    "OR lower(HT.TABLE_NAME) like lower(concat('%', :keyword,'%')) " +
                    "OR lower(HT.DESCRIPTION) like lower(concat('%', :keyword,'%')))",
            nativeQuery = true)
    Page<HBaseTable> search(@Param("transitionId") Long transitionId,
                            @Param("keyword") String keyword,
                            @Param("labels") List<String> labels,
                            Pageable pageable);


}
