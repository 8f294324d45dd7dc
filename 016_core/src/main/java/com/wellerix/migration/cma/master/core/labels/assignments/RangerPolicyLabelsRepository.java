/*
 * Spring Data JPA repository for the join rows linking Ranger policies to label versions. It finds
 * rows by policy id, by label id or by the label's latest version. It also bulk-deletes rows for
 * policies of a source cluster, optionally keeping some policy ids.
 */
package com.wellerix.migration.cma.master.core.labels.assignments;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.ranger.RangerPolicyLabels;
import com.wellerix.migration.cma.master.commons.domain.ranger.RangerPolicyLabelsPK;

import java.util.List;
import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

public interface RangerPolicyLabelsRepository extends JpaRepository<RangerPolicyLabels, RangerPolicyLabelsPK> {
  /**
   * Filters on label id alone; a matching row may belong to any version of that label, so callers
   * must check the version number themselves.
   */
  @Query("SELECT rpl FROM RangerPolicyLabels rpl " +
      "WHERE rpl.rangerPolicyId IN :rangerPolicyIds AND rpl.labelId IN :labelIds")
  Set<RangerPolicyLabels> findLabeledRangerPolicyIds(@Param("rangerPolicyIds") Iterable<Long> rangerPolicyIds,
                                                     @Param("labelIds") Iterable<Long> labelIds);

  /**
   * The join keeps only rows whose version number equals the label's latestVersionNo, so links to
   * older label versions are skipped.
   */
  @Query(
      value = """
          SELECT rpl FROM RangerPolicyLabels rpl
          JOIN Label l ON rpl.labelId = l.id AND rpl.labelVersionNo = l.latestVersionNo
          WHERE rpl.rangerPolicyId IN (:rangerPolicyIds)
          """
  )
  Set<RangerPolicyLabels> searchLatestByRangerPolicyIds(@Param("rangerPolicyIds") List<Long> rangerPolicyIds);


  List<RangerPolicyLabels> findByRangerPolicyIdIn(List<Long> rangerPolicyIds);

  @Transactional
  @Modifying
  @Query(value = """
      DELETE FROM RangerPolicyLabels rpl
      WHERE rpl.rangerPolicyId IN (SELECT p.id FROM RangerPolicy p WHERE p.sourceClusterId = :sourceClusterId)
      """)
  void deleteAllByPolicySourceClusterId(@Param("sourceClusterId") ClusterPK sourceClusterId);

  /**
   * Same bulk delete, except that policies listed in keepPolicyIds keep their label rows.
   */
  @Transactional
  @Modifying
  @Query(value = """
      DELETE FROM RangerPolicyLabels rpl
      WHERE rpl.rangerPolicyId IN (
        SELECT p.id FROM RangerPolicy p
        WHERE p.sourceClusterId = :sourceClusterId AND p.id NOT IN (:keepPolicyIds))
      """)
  void deleteAllByPolicySourceClusterIdAndPolicyIdNotIn(@Param("sourceClusterId") ClusterPK sourceClusterId,
                                                        @Param("keepPolicyIds") List<Long> keepPolicyIds);
}
