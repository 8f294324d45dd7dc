/*
 * Spring Data JPA repository for transition user settings, keyed by the composite
 * TransitionUserSettingPK, with queries derived from the method names.
 */
package com.wellerix.migration.cma.core.transitions.settings;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionUserSetting;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionUserSettingPK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionUserSettingRepository extends JpaRepository<TransitionUserSetting, TransitionUserSettingPK> {
    List<TransitionUserSetting> getByTransitionId(Long transitionId);
    /**
     * Returns a single row, or null when no setting matches the transition and key.
     */
    TransitionUserSetting getByTransitionIdAndSettingKey(Long transitionId, String settingKey);
    /**
     * As a derived delete, it loads the matching rows and removes them, so it must run inside a
     * transaction.
     */
    void deleteByTransitionId(Long transitionId);
}
