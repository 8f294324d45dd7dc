/*
 * Builds user setting definitions of type T from a list of file paths, with no arguments, or for a
 * named version.
 */
package com.wellerix.migration.cma.core.settings;

import com.wellerix.migration.cma.commons.domain.settings.UserSettingDef;

import java.nio.file.Path;
import java.util.List;

public interface UserSettingDefinitionService<T extends UserSettingDef> {
  public List<T> createUserSettingDefinitions(List<Path> userSettingDefPathList);

  public List<T> createUserSettingDefinitions();

  public List<T> createUserSettingDefinitions(String version);
}
