package com.wellerix.migration.cma.master.commons.settings;

import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionUserSettingDef;

/**
 * Common interface for all managed user setting data.
 *
 */
public interface UserSetting<E, K> {
    K getSettingKey();

    String getSettingValue();

    UserSettingId<E, K> getId();

    /**
     * The definition supplies the display type, visibility and order used by
     * BaseUserSettingProvider.
     */
    TransitionUserSettingDef getTransitionUserSettingDef();
}
