/*
 * Spring Data JPA repository for HiveTable entities, mostly scoped by SourceClusterPK. Besides
 * derived lookups by cluster, name and id list, it offers two paged JPQL searches: one by keyword
 * only, and one by keyword plus label names.
 */
package com.wellerix.migration.cma.plugins.pc.scan.data.hive;

import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;
import com.wellerix.migration.cma.plugins.pc.scan.data.hive.domain.HiveTable;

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
   * Paged form of the cluster lookup, which HiveTableService uses when neither a keyword nor
   * labels are given.
   */
  Page<HiveTable> findAllBySourceClusterId(SourceClusterPK sourceClusterId, Pageable pageable);

  /**
   * Tables are returned only for ids that exist, and ids with no row are simply absent from the
   * result.
   */
  List<HiveTable> findAllByIdIsIn(List<Long> ids);

  /**
   * Same id filter, but it keeps only tables whose rmPolicyId is null.
   */
  List<HiveTable> findAllByRmPolicyIdIsNullAndIdIsIn(List<Long> ids);

  /**
   * The keyword matches case-insensitively as a substring of name, tblName or tblType, and a null
   * keyword skips that filter. The inner join keeps only tables having at least one label named in
   * the list. DISTINCT stops a table with several matching labels from appearing more than once.
   */
  @Query("SELECT DISTINCT h FROM HiveTable h inner join h.labels l WHERE h.sourceClusterId = :sourceClusterId" +
      " AND (:keyword is null OR lower(h.name) like lower(concat('%', :keyword,'%'))" +
      " OR lower(h.tblName) like lower(concat('%', :keyword,'%'))" +
      " OR lower(h.tblType) like lower(concat('%', :keyword,'%')) )" +
      " AND l.name in :labels")
  Page<HiveTable> search(@Param("sourceClusterId") SourceClusterPK sourceClusterId,
                         @Param("keyword") String keyword,
                         @Param("labels") List<String> labels,
                         Pageable pageable);

  /**
   * Same keyword filter without the label join, so tables that have no labels are returned too.
   */
  @Query("SELECT h FROM HiveTable h WHERE h.sourceClusterId = :sourceClusterId" +
      " AND (:keyword is null OR lower(h.name) like lower(concat('%', :keyword,'%'))" +
      " OR lower(h.tblName) like lower(concat('%', :keyword,'%'))" +
      " OR lower(h.tblType) like lower(concat('%', :keyword,'%')))")
  Page<HiveTable> searchOnlyKeyword(@Param("sourceClusterId") SourceClusterPK sourceClusterId,
                                    @Param("keyword") String keyword,
                                    Pageable pageable);

}
