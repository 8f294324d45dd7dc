/*
 * Contract that turns user setting definitions into concrete settings for a given source and
 * target. The result is a set, so equal settings appear only once.
 */
package com.wellerix.migration.cma.commons.transitions;

import com.wellerix.migration.cma.commons.domain.sources.Source;
import com.wellerix.migration.cma.commons.domain.targets.Target;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionUserSetting;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionUserSettingDef;

import java.util.List;
import java.util.Set;

public interface TransitionUserSettingPluginService {

	Set<TransitionUserSetting> toUserSettings(List<TransitionUserSettingDef> transitionUserSettingDefs, Source source, Target target);
}
