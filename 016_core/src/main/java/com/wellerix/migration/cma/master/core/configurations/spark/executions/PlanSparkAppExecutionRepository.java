/*
 * Spring Data repository for PlanSparkAppExecution rows keyed by PlanSparkAppExecutionPK, scoped
 * by plan id and plan version number. Reads come from derived finders, a transition lookup and a
 * label-version projection. One bulk delete clears a whole plan version.
 */
package com.wellerix.migration.cma.master.core.configurations.spark.executions;

import com.wellerix.migration.cma.master.commons.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.PlanSparkAppExecution;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.PlanSparkAppExecutionPK;
import com.wellerix.migration.cma.master.core.configurations.spark.executions.model.PlanSparkAppExecutionWithLabelVersion;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface PlanSparkAppExecutionRepository extends JpaRepository<PlanSparkAppExecution, PlanSparkAppExecutionPK>, ExtendedJpaRepository<PlanSparkAppExecution> {


    /**
     * Derived single-result query. It returns null when no row matches, and Spring Data throws if
     * more than one row matches.
     */
    PlanSparkAppExecution findByPlanIdAndPlanVersionNoAndExecutionId(Long planId, Integer planVersionNo, String executionId);

    List<PlanSparkAppExecution> findAllByPlanIdAndPlanVersionNo(Long planId, Integer planVersionNo);

    /**
     * Joins on plan id and version rather than on a mapped relation, so it returns every execution
     * of the transition's plan version. An unknown transition id yields an empty list.
     */
    @Query("SELECT p " +
           "FROM Transition t " +
           "JOIN PlanSparkAppExecution p " +
           "ON t.planId = p.planId AND t.planVersionNo = p.planVersionNo " +
           "WHERE t.id = ?1")
    List<PlanSparkAppExecution> findAllByTransitionId(Long transitionId);

    /**
     * Builds one projection per matching label version. An execution with several assigned label
     * versions appears several times. Executions whose label versions are not assigned to the same
     * plan version are dropped by the inner joins.
     */
    @Query(" SELECT new com.wellerix.migration.cma.master.core.configurations.spark.executions.model.PlanSparkAppExecutionWithLabelVersion(\n" +
           "     psae, plv.labelId, plv.labelVersionNo\n" +
           " )\n" +
           " FROM PlanSparkAppExecution psae\n" +
           "     inner join psae.sparkAppExecution sae\n" +
           "     inner join sae.labelVersions lv\n" +
           "     inner join PlanLabelVersion plv on lv.labelId = plv.labelId and lv.labelVersionNo = plv.labelVersionNo and plv.planId = psae.planId and plv.planVersionNo = psae.planVersionNo\n" +
           "     WHERE psae.planId = :planId AND psae.planVersionNo = :planVersionNo\n")
    List<PlanSparkAppExecutionWithLabelVersion> findAllByPlanIdAndPlanVersionNoWithAssignedLabelVersion(@Param("planId") Long planId,
                                                                                                        @Param("planVersionNo") Integer planVersionNo);

    /**
     * A bulk JPQL delete bypasses loaded entities, so clearAutomatically empties the persistence
     * context afterwards to stop stale instances being read. The return value is the number of
     * rows deleted.
     */
    @Modifying(clearAutomatically = true)
    @Query("delete from PlanSparkAppExecution psae where psae.planId = ?1 and psae.planVersionNo = ?2")
    int deleteByPlanVersion(Long planId, Integer version);

}
