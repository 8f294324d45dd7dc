/*
 * Adds lookup of a user setting by target command execution id and key; the two-argument form
 * delegates with a null default.
 */
package com.wellerix.migration.cma.commons.targets;

import com.wellerix.migration.cma.commons.commands.CommandUserSettingProvider;

public interface TargetCommandUserSettingProvider extends CommandUserSettingProvider {

  default Object getTargetCommandUserSettingValue(final Long targetCommandExecutionId, final String key) {
    return getTargetCommandUserSettingValue(targetCommandExecutionId, key, null);
  }

  Object getTargetCommandUserSettingValue(final Long targetCommandExecutionId, final String key, final Object defaultValue);
}
