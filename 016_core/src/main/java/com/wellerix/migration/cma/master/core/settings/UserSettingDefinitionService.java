/*
 * Contract for building user-setting definitions from given file paths, with no argument, or for a
 * given current version.
 */
package com.wellerix.migration.cma.master.core.settings;

import com.wellerix.migration.cma.master.commons.domain.settings.UserSettingDef;

import java.nio.file.Path;
import java.util.List;

public interface UserSettingDefinitionService<T extends UserSettingDef> {

  List<T> createUserSettingDefinitions(final List<Path> userSettingDefinitionPaths);

  List<T> createUserSettingDefinitions();

  List<T> createUserSettingDefinitions(final String currentVersion);
}
