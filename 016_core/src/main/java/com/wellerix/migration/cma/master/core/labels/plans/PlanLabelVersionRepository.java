/*
 * Spring Data repository for plan label versions, combining derived finders, a JPQL paging query
 * and a bulk delete; the entity graph on the single-version finder loads the owning label along
 * with the version.
 */
package com.wellerix.migration.cma.master.core.labels.plans;

import com.wellerix.migration.cma.master.commons.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.master.commons.domain.label.PlanLabelVersion;
import com.wellerix.migration.cma.master.core.labels.LabelVersionRepository;

import java.util.Optional;
import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.EntityGraph;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * Repository for accessing and managing plan label versions.
 */
public interface PlanLabelVersionRepository
   extends LabelVersionRepository<PlanLabelVersion>, ExtendedJpaRepository<PlanLabelVersion> {

  /**
   * Get the given version of the PlanLabel.
   */
  @EntityGraph(attributePaths = "label")
  Optional<PlanLabelVersion> findByLabelIdAndLabelVersionNoAndPlanId(Long labelId, Integer labelVersionNo, Long planId);

  /**
   * Goes from the transition with the given id through its label data to its plan labels, and
   * matches each label to the version with the transition's plan id and plan version number; fetch
   * joins load the label and most asset collections in the same query.
   */
  @Query("""
    SELECT plv FROM Transition e
      inner join TransitionLabelData tld ON tld.id = e.id
      inner join tld.planLabels pl
      inner join PlanLabelVersion plv ON plv.planId = e.planId and plv.planVersionNo = e.planVersionNo and plv.labelId = pl.id
      inner join fetch plv.label
      left join fetch plv.hdfsLocations
      left join fetch plv.ozoneLocations
      left join fetch plv.hiveTables
      left join fetch plv.hBaseTables
      left join fetch plv.hiveSQLFiles
      left join fetch plv.sparkAppExecutions
      left join fetch plv.oozieJobDefinitions
      left join fetch plv.cdeAirflows
    WHERE e.id = :executionId
""")
  Page<PlanLabelVersion> findByExecutionId(
          @Param("executionId") Long executionId,
          Pageable pageable
  );

  /**
   * The entity graph loads spark app executions together with each version.
   */
  @EntityGraph(attributePaths = "sparkAppExecutions")
  Set<PlanLabelVersion> findAllByPlanIdAndPlanVersionNo(Long planId, Integer planVersionNo);

  /**
   * Bulk JPQL delete that returns the row count; clearAutomatically clears the persistence context
   * afterwards so deleted versions are not served from it.
   */
  @Modifying(clearAutomatically = true)
  @Query("DELETE FROM PlanLabelVersion plv WHERE plv.planId = ?1 AND plv.planVersionNo = ?2")
  int deleteByPlanVersion(Long planId, Integer planVersionNo);

  /**
   * Derived count covering every plan version of the plan.
   */
  int countByPlanId(Long planId);
}
