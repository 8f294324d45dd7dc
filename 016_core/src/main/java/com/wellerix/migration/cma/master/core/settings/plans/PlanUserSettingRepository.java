/*
 * Spring Data JPA access to plan settings keyed by PlanUserSettingPK. The derived methods filter
 * on plan id and setting key, and the single-result lookup returns null when nothing matches.
 */
package com.wellerix.migration.cma.master.core.settings.plans;

import com.wellerix.migration.cma.master.commons.domain.plans.PlanUserSetting;
import com.wellerix.migration.cma.master.commons.domain.plans.PlanUserSettingPK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface PlanUserSettingRepository extends JpaRepository<PlanUserSetting, PlanUserSettingPK> {

    List<PlanUserSetting> getByPlanId(Long planId);

    PlanUserSetting getByPlanIdAndSettingKey(Long planId, String settingKey);

    void deleteByPlanId(Long id);
}
