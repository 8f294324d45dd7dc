/*
 * Reads per-execution user settings for a source command, with an optional fallback value.
 */
package com.wellerix.migration.cma.commons.sources;

import com.wellerix.migration.cma.commons.commands.CommandUserSettingProvider;

public interface SourceCommandUserSettingProvider extends CommandUserSettingProvider {
    /**
     * Shorthand for the three-argument form with a null default, so a missing setting yields null.
     */
    default Object getSourceCommandUserSettingValue(Long sourceCommandExecutionId, String key) {
        return getSourceCommandUserSettingValue(sourceCommandExecutionId, key, null);
    }

    Object getSourceCommandUserSettingValue(Long sourceCommandExecutionId, String key, Object defaultValue);
}
