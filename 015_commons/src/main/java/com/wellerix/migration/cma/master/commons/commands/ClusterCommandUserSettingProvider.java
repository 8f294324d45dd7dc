package com.wellerix.migration.cma.master.commons.commands;

/**
 * Methods to manage cluster command's user defined variables
 *
 */
public interface ClusterCommandUserSettingProvider extends CommandUserSettingProvider {

    /**
     * Returns user setting's associated value of an existing command execution.
     *
     * @param sourceCommandExecutionId Command execution's identifier
     * @param key Setting's key
     * @return Value is found, null otherwise
     */
    default Object getSourceCommandUserSettingValue(Long sourceCommandExecutionId, String key) {
        // Delegates with a null default, so a setting that is not found comes back as null.
        return getSourceCommandUserSettingValue(sourceCommandExecutionId, key, null);
    }

    /**
     * Returns user setting's associated value.
     *
     * @param sourceCommandExecutionId Command execution's identifier
     * @param key Setting's key
     * @param defaultValue Setting's default value
     * @return Value is found, defaultValue otherwise
     */
    Object getSourceCommandUserSettingValue(Long sourceCommandExecutionId, String key, Object defaultValue);

}
