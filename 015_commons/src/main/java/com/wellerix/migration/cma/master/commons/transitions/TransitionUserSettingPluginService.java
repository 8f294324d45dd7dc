/*
 * Turns user setting definitions into concrete user settings for a transition between a source and
 * a target managed cluster.
 */
package com.wellerix.migration.cma.master.commons.transitions;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionUserSetting;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionUserSettingDef;

import java.util.List;
import java.util.Set;

public interface TransitionUserSettingPluginService {

    /**
     * Returns a Set, so settings that are equal under TransitionUserSetting's equals appear only
     * once.
     */
    Set<TransitionUserSetting> toUserSettings(List<TransitionUserSettingDef> userSettingDefs, ManagedCluster source, ManagedCluster target);
}
