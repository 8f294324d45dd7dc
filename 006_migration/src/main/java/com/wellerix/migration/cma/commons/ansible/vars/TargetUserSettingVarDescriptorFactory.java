/*
 * Builds built-in variable descriptors whose values come from target user settings, looked up with
 * the target server id and cluster id fixed at construction. Each create wraps the lookup in a
 * supplier, which resolves to the inherited create with a null service, so the provider is queried
 * only when a descriptor's value is read, and again on every read.
 */
package com.wellerix.migration.cma.commons.ansible.vars;

import com.wellerix.migration.cma.commons.targets.TargetUserSettingProvider;

public class TargetUserSettingVarDescriptorFactory extends BuiltInVarDescriptorFactory {

    private final TargetUserSettingProvider targetUserSettingProvider;
    private final Long targetServerId;
    private final String targetClusterId;

    public TargetUserSettingVarDescriptorFactory(
            TargetUserSettingProvider targetUserSettingProvider,
            Long targetServerId,
            String targetClusterId) {
        this.targetUserSettingProvider = targetUserSettingProvider;
        this.targetServerId = targetServerId;
        this.targetClusterId = targetClusterId;
    }

    /**
     * Maps a built-in variable name to a user setting key; no default is passed, so what a missing
     * setting yields is decided by the provider.
     */
    public BuiltInVarDescriptor create(String builtInVarKey, String userSettingKey) {
        return create(builtInVarKey,
                () -> targetUserSettingProvider.getTargetUserSettingValue(targetServerId, targetClusterId, userSettingKey)
        );
    }

    /**
     * Same lookup as the two-argument form, but defaultValue is handed to the provider for it to
     * use when the setting is absent.
     */
    public BuiltInVarDescriptor create(String builtInVarKey, String userSettingKey, Object defaultValue) {
        return create(builtInVarKey,
                () -> targetUserSettingProvider.getTargetUserSettingValue(targetServerId, targetClusterId, userSettingKey, defaultValue)
        );
    }

}
