/*
 * Contract for turning setting definitions into user settings for a given source and target
 * cluster. DefaultTargetUserSettingPluginService filters the definitions by their enabled and when
 * expressions and resolves each value against both clusters.
 */
package com.wellerix.migration.cma.commons.targets;

import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetUserSetting;
import com.wellerix.migration.cma.commons.domain.targets.UserSettingDef;

import java.util.List;
import java.util.Set;

public interface TargetUserSettingPluginService {
    Set<TargetUserSetting> toUserSettings(List<UserSettingDef> userSettingDefs,
                                          SourceCluster sourceCluster,
                                          TargetCluster targetCluster);
}
