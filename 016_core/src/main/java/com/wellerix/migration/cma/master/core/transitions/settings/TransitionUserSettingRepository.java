/*
 * Spring Data JPA repository for transition user settings, keyed by TransitionUserSettingPK. Its
 * query methods are derived from their names and list, fetch one, or delete all settings of a
 * transition.
 */
package com.wellerix.migration.cma.master.core.transitions.settings;

import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionUserSetting;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionUserSettingPK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionUserSettingRepository extends JpaRepository<TransitionUserSetting, TransitionUserSettingPK> {
    List<TransitionUserSetting> getByTransitionId(Long transitionId);

    TransitionUserSetting getByTransitionIdAndSettingKey(Long transitionId, String settingKey);

    void deleteByTransitionId(Long transitionId);
}
