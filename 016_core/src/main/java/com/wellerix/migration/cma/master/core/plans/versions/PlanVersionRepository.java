/*
 * Spring Data JPA access to PlanVersion rows keyed by PlanVersionPK, plus the highest version
 * number of a plan (empty when it has none) and a per-plan row count.
 */
package com.wellerix.migration.cma.master.core.plans.versions;

import com.wellerix.migration.cma.master.commons.domain.plans.PlanVersion;
import com.wellerix.migration.cma.master.commons.domain.plans.PlanVersionPK;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface PlanVersionRepository extends JpaRepository<PlanVersion, PlanVersionPK> {

  @Query("select max(v.planVersionNo) from PlanVersion v where v.planId = ?1")
  Optional<Integer> getMaxPlanVersionByPlanId(Long planId);

  int countByPlanId(Long planId);

}
