/*
 * Exposes a transition's user settings to expressions, one entry for each key the provider lists
 * for that transition. Each entry is a Supplier, so the inherited get asks the provider for the
 * current value on every lookup, not once at construction. Two keys are special: CLUSTER_VERSION
 * reads the target version, and CLUSTER_FULL_VERSION reads the target cluster's full version,
 * instead of the stored setting.
 */
package com.wellerix.migration.cma.commons.vars;

import com.wellerix.migration.cma.commons.settings.UserSettingKey;
import com.wellerix.migration.cma.commons.targets.TargetVersion;
import com.wellerix.migration.cma.commons.transitions.TransitionUserSettingProvider;

import java.util.HashMap;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

public class TransitionUserSettingVarContext extends KeyValueVarContext {

    /**
     * Empty context with no setting entries.
     */
    public TransitionUserSettingVarContext() {
        super(new HashMap<>());
    }

    public TransitionUserSettingVarContext(TransitionUserSettingProvider transitionUserSettingProvider, Long transitionId) {
        super(
            transitionUserSettingProvider.getSettingKeys(transitionId).stream()
                .map(
                    settingKey -> {
                        Supplier<Object> value = null;
                        // A null result skips the switch and falls back to the stored-value
                        // supplier below.
                        UserSettingKey userSettingKey = UserSettingKey.getUserSettingKey(settingKey);
                        if (userSettingKey != null) {
                            switch (userSettingKey) {
                                case CLUSTER_VERSION:
                                    value = () -> {
                                        TargetVersion targetVersion = transitionUserSettingProvider.getTargetVersion(transitionId);
                                        // A missing target version reads as an empty string, the
                                        // same default the stored-value lookup gets.
                                        return targetVersion != null ? targetVersion.getVersion() : "";
                                    };
                                    break;
                                case CLUSTER_FULL_VERSION:
                                    value = () -> transitionUserSettingProvider.getTargetClusterFullVersion(transitionId);
                                    break;
                            }
                        }
                        // Keys without a special case read the stored setting, defaulting to an
                        // empty string. Collectors.toMap throws if getSettingKeys returns the same
                        // key twice.
                        return Pair.of(
                            settingKey,
                            Optional.ofNullable(value).orElse(() -> transitionUserSettingProvider.getTransitionUserSettingValue(transitionId, settingKey, "")));
                    })
                .collect(Collectors.toMap(
                    Pair::getKey,
                    Pair::getValue)));
    }

    @Override
    public String getVarName() {
        return ExpressionVar.TRANSITION_USER_SETTING_VARS;
    }
}
