/*
 * User setting provider keyed by Long transition id that also reports version details of a
 * transition's target cluster.
 */
package com.wellerix.migration.cma.master.commons.transitions;

import com.wellerix.migration.cma.master.commons.settings.UserSettingProvider;
import com.wellerix.migration.cma.master.commons.targets.TargetVersion;

public interface TransitionUserSettingProvider extends UserSettingProvider<Long, String> {
    TargetVersion getTargetVersion(Long transitionId);
    String getTargetClusterFullVersion(Long transitionId);
    String getTargetClusterGplVersion(Long transitionId);
}
