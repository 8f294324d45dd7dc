/*
 * Contract for reading user-setting definitions, either all or those selected by a prefix.
 */
package com.wellerix.migration.cma.master.core.settings;

import java.util.List;

public interface UserSettingDefinitionReader<T extends UserSettingDefinition> {

  List<T> getUserSettingDefinitions();

  List<T> getUserSettingDefinitions(final String prefix);
}
