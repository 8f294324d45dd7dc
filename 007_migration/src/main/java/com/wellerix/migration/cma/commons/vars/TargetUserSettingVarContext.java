/*
 * Exposes the user setting keys of one target cluster as variables whose values are suppliers. The
 * provider is queried each time a value is read, not when the context is built; the constructor
 * fetches only the list of keys.
 */
package com.wellerix.migration.cma.commons.vars;

import com.wellerix.migration.am2cm.server.cm.settings.UserSettingKey;
import com.wellerix.migration.cma.commons.targets.TargetUserSettingProvider;
import com.wellerix.migration.cma.commons.targets.TargetVersion;

import java.util.HashMap;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

public class TargetUserSettingVarContext extends KeyValueVarContext {

    public TargetUserSettingVarContext() {
        super(new HashMap<>());
    }

    public TargetUserSettingVarContext(TargetUserSettingProvider targetUserSettingProvider, Long targetServerId, String targetClusterId) {
        super(targetUserSettingProvider.getSettingKeys(targetServerId, targetClusterId)
                .stream()
                .map(settingKey -> {
                    // Stays null unless the key maps to CLUSTER_VERSION or CLUSTER_FULL_VERSION.
                    // Keys unknown to UserSettingKey, or mapped to any other constant, fall
                    // through to the generic supplier below.
                    Supplier<Object> valueSupplier = null;
                    // Add here new user setting keys that need a custom value.
                    // The value will be computed everytime the key is called
                    UserSettingKey userSettingKey = UserSettingKey.getUserSettingKey(settingKey);
                    if (userSettingKey != null) {
                        switch (userSettingKey) {
                            case CLUSTER_VERSION:
                                valueSupplier = () -> {
                                    TargetVersion targetVersion = targetUserSettingProvider.getTargetVersion(targetServerId, targetClusterId);
                                    // A missing target version yields an empty string instead of
                                    // null.
                                    return targetVersion != null ? targetVersion.getVersion() : "";
                                };
                                break;
                            case CLUSTER_FULL_VERSION:
                                valueSupplier = () -> targetUserSettingProvider.getTargetClusterFullVersion(targetServerId, targetClusterId);
                                break;
                            default:
                                break;
                        }
                    }
                    // The fallback supplier reads the stored setting, with "" as its default. A
                    // key returned twice by getSettingKeys makes toMap throw
                    // IllegalStateException.
                    return Pair.of(settingKey, Optional.ofNullable(valueSupplier).orElse(
                            (Supplier<Object>) () -> targetUserSettingProvider.getTargetUserSettingValue(targetServerId, targetClusterId, settingKey, "")));
                })
                .collect(Collectors.toMap(Pair::getKey, Pair::getValue)));
    }

    @Override
    public String getVarName() {
        return "targetUserSettingVars";
    }

}
