/*
 * Immutable record, built through its Lombok builder, holding one setting key and value for a
 * command execution.
 */
package com.wellerix.migration.cma.master.core.commands.settings;

import lombok.Builder;

@Builder
public record ClusterCommandUserSettingView(Long commandExecutionId,
                                            String settingKey,
                                            String settingValue)
{
}
