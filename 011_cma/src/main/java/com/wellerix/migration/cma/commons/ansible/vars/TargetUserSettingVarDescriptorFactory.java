/*
 * Makes built-in variable descriptors whose values come from one transition's user settings. The
 * transition id and provider are fixed at construction.
 */
package com.wellerix.migration.cma.commons.ansible.vars;

import com.wellerix.migration.cma.commons.transitions.TransitionUserSettingProvider;

public class TargetUserSettingVarDescriptorFactory extends BuiltInVarDescriptorFactory {
  private final TransitionUserSettingProvider transitionUserSettingProvider;
  private final Long transitionId;

  public TargetUserSettingVarDescriptorFactory(
      TransitionUserSettingProvider transitionUserSettingProvider,
      Long transitionId) {
    this.transitionUserSettingProvider = transitionUserSettingProvider;
    this.transitionId = transitionId;
  }

  public BuiltInVarDescriptor create(String builtInVarKey, String userSettingKey) {
    // The lambda defers the provider lookup until the supplier handed to the inherited create is
    // invoked.
    return create(builtInVarKey, () ->  transitionUserSettingProvider.getTransitionUserSettingValue(transitionId, userSettingKey));
  }

  public BuiltInVarDescriptor create(String builtInVarKey, String userSettingKey, Object defaultValue) {
    // Same deferred lookup, but defaultValue is passed to the provider alongside the key.
    return create(builtInVarKey, () -> transitionUserSettingProvider.getTransitionUserSettingValue(transitionId, userSettingKey, defaultValue));
  }

}
