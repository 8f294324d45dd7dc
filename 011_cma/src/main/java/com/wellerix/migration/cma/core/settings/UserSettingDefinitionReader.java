package com.wellerix.migration.cma.core.settings;

import java.util.List;

/**
 * Reader for {@link UserSettingDefinition}s
 *
 * @param <T> the type of the {@link UserSettingDefinition}
 */
public interface UserSettingDefinitionReader<T extends UserSettingDefinition> {
    /**
     * Returns {@link UserSettingDefinition} list by default version
     *
     * @return returned {@link UserSettingDefinition} list
     */
    List<T> getUserSettingDefinitions();

    /**
     * Returns {@link UserSettingDefinition} list by version
     *
     * @param version the target version of the {@link UserSettingDefinition}
     * @return returned {@link UserSettingDefinition} list
     */
    List<T> getUserSettingDefinitions(String version);
}
