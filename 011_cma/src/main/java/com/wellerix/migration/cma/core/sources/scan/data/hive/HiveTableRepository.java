/*
 * Queries over HiveTable entities. Derived finders look up tables by source cluster, name, table
 * name and id. Three paged searches filter by a case-insensitive keyword, two of them also by
 * label names. Two searches use JPQL scoped to a source cluster; the third is native SQL scoped to
 * a transition.
 */
package com.wellerix.migration.cma.core.sources.scan.data.hive;

import com.wellerix.migration.cma.commons.domain.scan.data.HiveTable;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface HiveTableRepository extends JpaRepository<HiveTable, Long> {

    List<HiveTable> findAllBySourceClusterId(SourceClusterPK sourceClusterId);

    List<HiveTable> findAllBySourceClusterIdAndName(SourceClusterPK sourceClusterId, String name);

    /**
     * Paged form of the source cluster lookup, sorted and sliced by the given Pageable.
     */
    Page<HiveTable> findAllBySourceClusterId(SourceClusterPK sourceClusterId, Pageable pageable);

    /**
     * Returns only tables whose id is in the list; ids with no row are simply absent from the
     * result.
     */
    List<HiveTable> findAllByIdIsIn(List<Long> ids);

    List<HiveTable> findAllBySourceClusterIdAndNameAndTblName(SourceClusterPK sourceClusterId, String name, String tblName);

    /**
     * The inner join on labels drops tables with no label, and DISTINCT removes the duplicates a
     * table with several matching labels would produce. A null keyword turns the text filter off.
     * Otherwise it is a case-insensitive contains match on name, table name or type, so keyword
     * Sal matches daily_sales.
     */
    @Query("SELECT DISTINCT h FROM HiveTable h inner join h.labels l " +
            "WHERE h.sourceClusterId = :sourceClusterId AND " +
            "(:keyword is null OR lower(cast(h.name as string)) like lower(concat('%', :keyword,'%')) OR lower(cast(h.tblName as string)) like lower(concat('%', :keyword,'%')) OR lower(cast(h.tblType as string)) like lower(concat('%', :keyword,'%')) ) AND " +
            "l.name in :labels")
    Page<HiveTable> search(@Param("sourceClusterId") SourceClusterPK sourceClusterId,
                           @Param("keyword") String keyword,
                           @Param("labels") List<String> labels,
                           Pageable pageable);

    /**
     * Same keyword filter without the label join, so tables with no labels are included.
     */
    @Query("SELECT h FROM HiveTable h WHERE h.sourceClusterId = :sourceClusterId AND " +
            "(:keyword is null OR " +
            "lower(cast(h.name as string)) like lower(concat('%', :keyword,'%')) " +
            "OR lower(cast(h.tblName as string)) like lower(concat('%', :keyword,'%')) " +
            "OR lower(cast(h.tblType as string)) like lower(concat('%', :keyword,'%')))"
    )
    Page<HiveTable> searchOnlyKeyword(@Param("sourceClusterId") SourceClusterPK sourceClusterId,
                                      @Param("keyword") String keyword,
                                      Pageable pageable);

    /**
     * Returns tables linked to the transition that carry at least one label linked to the same
     * transition. A null label list makes COALESCE yield an empty string, which turns the label
     * filter off. The count query repeats the joins and filters with COUNT(DISTINCT HT.ID) so page
     * totals match the distinct rows, so any change must be made to both strings.
     */
    @Query(value = "SELECT DISTINCT HT.* FROM HIVE_TABLE AS HT " +
            "INNER JOIN TRANSITION_HIVE_TABLE AS THT ON THT.HIVE_TABLE_ID = HT.ID " +
            " INNER JOIN HIVE_TABLE_LABELS AS L  ON L.HIVE_TABLE_ID = HT.ID " +
            " INNER JOIN ( " +
            "SELECT * FROM LABEL AS MTL INNER JOIN TRANSITION_LABEL AS LL ON LL.LABEL_ID = MTL.ID " +
            "WHERE LL.TRANSITION_ID = :transitionId) AS ML ON ML.ID = L.LABEL_ID " +
            "WHERE THT.TRANSITION_ID = :transitionId " +
            "AND ((COALESCE(:labels, '') = '' OR ML.NAME IN (:labels))" +
            ")AND (:keyword is null OR " +
            "lower(HT.NAME) like lower(concat('%', :keyword,'%')) OR " +
            "lower(HT.TBL_NAME) like lower(concat('%', :keyword,'%')) OR lower(HT.TBL_TYPE) like lower(concat('%', :keyword,'%')))",
            countQuery = "SELECT COUNT(DISTINCT HT.ID) FROM HIVE_TABLE AS HT " +
                    "INNER JOIN TRANSITION_HIVE_TABLE AS THT ON THT.HIVE_TABLE_ID = HT.ID " +
                    " INNER JOIN HIVE_TABLE_LABELS AS L  ON L.HIVE_TABLE_ID = HT.ID " +
                    " INNER JOIN ( " +
                    "SELECT * FROM LABEL AS MTL INNER JOIN TRANSITION_LABEL AS LL ON LL.LABEL_ID = MTL.ID " +
                    "WHERE LL.TRANSITION_ID = :transitionId) AS ML ON ML.ID = L.LABEL_ID " +
                    "WHERE THT.TRANSITION_ID = :transitionId " +
                    "AND ((COALESCE(:labels, '') = '' OR ML.NAME IN (:labels))" +
                    ")AND (:keyword is null OR " +
                    "lower(HT.NAME) like lower(concat('%', :keyword,'%')) OR " +
                    "lower(HT.TBL_NAME) like lower(concat('%', :keyword,'%')) OR lower(HT.TBL_TYPE) like lower(concat('%', :keyword,'%')))",
            nativeQuery = true)
    Page<HiveTable> search(@Param("transitionId") Long transitionId,
                           @Param("keyword") String keyword,
                           @Param("labels") List<String> labels,
                           Pageable pageable);

}
