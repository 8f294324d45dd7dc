/*
 * Descriptor factory whose values come from transition user settings. The provider and transition
 * id are fixed at construction, and each created supplier looks the setting up through the
 * provider whenever it is invoked.
 */
package com.wellerix.migration.cma.master.commons.ansible.vars;

import com.wellerix.migration.cma.master.commons.transitions.TransitionUserSettingProvider;

public class TargetUserSettingVarDescriptorFactory extends BuiltInVarDescriptorFactory {
    private final TransitionUserSettingProvider transitionUserSettingProvider;
    private final Long transitionId;

    public TargetUserSettingVarDescriptorFactory(TransitionUserSettingProvider transitionUserSettingProvider, Long transitionId) {
        this.transitionUserSettingProvider = transitionUserSettingProvider;
        this.transitionId = transitionId;
    }

    /**
     * Two String arguments bind to this overload rather than the inherited create(String, Object),
     * so the second string is always treated as a setting key, never as a literal value.
     */
    public BuiltInVarDescriptor create(String builtInVarKey, String userSettingKey) {
        return create(builtInVarKey, () -> transitionUserSettingProvider.getUserSettingValue(transitionId, userSettingKey));
    }

    public BuiltInVarDescriptor create(String builtInVarKey, String userSettingKey, Object defaultValue) {
        return create(builtInVarKey, () -> transitionUserSettingProvider.getUserSettingValue(transitionId, userSettingKey, defaultValue));
    }
}
