/*
 * Exposes a target cluster's user settings as targetUserSettingVars. Each setting key maps to a
 * Supplier that asks the provider for the current value, with an empty-string default, each time
 * it is called.
 */
package com.wellerix.migration.cma.master.commons.vars;

import com.wellerix.migration.cma.master.commons.clusters.settings.ManagedClusterUserSettingProvider;

import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

public class TargetUserSettingVarContext extends KeyValueVarContext {

    public TargetUserSettingVarContext(ManagedClusterUserSettingProvider managedClusterUserSettingProvider, Long targetServerId, String targetClusterId) {
        // The setting keys are read once here, while values are read only when a supplier runs.
        // Duplicate keys from the provider would make Collectors.toMap throw
        // IllegalStateException.
        super(
            managedClusterUserSettingProvider.getSettingKeys(targetServerId, targetClusterId).stream()
                .map(settingKey -> Pair.of(settingKey, (Supplier) (() -> managedClusterUserSettingProvider.getUserSettingValue(targetServerId, targetClusterId, settingKey, ""))))
                .collect(Collectors.toMap(
                    Pair::getKey,
                    Pair::getValue)));
    }

    @Override
    public String getVarName() {
        return "targetUserSettingVars";
    }
}
