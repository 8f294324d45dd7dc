/*
 * Spring component that parses transition user-setting definition files through the base reader,
 * using the path and classpath from the transition section of the application properties. The root
 * directory is injected separately and passed to the base class once injection finishes. Only the
 * overload that takes a path reads anything.
 */
package com.wellerix.migration.cma.core.transitions.settings;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.core.settings.BaseUserSettingDefinitionReader;

import jakarta.annotation.PostConstruct;

import java.io.IOException;
import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class TransitionUserSettingDefinitionReader
    extends BaseUserSettingDefinitionReader<TransitionUserSettingDefinition> {
  /**
   * Resolved from the AM2CM_ROOT property, with no default given.
   */
  @Value("${AM2CM_ROOT}")
  private String cmaRootDir;

  public TransitionUserSettingDefinitionReader(ApplicationProperties applicationProperties) {
    super(
        applicationProperties.getTransition().getPath(),
        applicationProperties.getTransition().getClasspath());
  }

  /**
   * Runs after field injection, because cmaRootDir is still null while the constructor executes.
   */
  @PostConstruct
  void init() {
    super.setCmaRootDir(cmaRootDir);
  }

  @Override
  public List<TransitionUserSettingDefinition> getUserSettingDefinitions() {
    // Callers must pass an explicit definition path to the other overload.
    throw new UnsupportedOperationException();
  }

  @Override
  public List<TransitionUserSettingDefinition> getUserSettingDefinitions(
      String userSettingsDefinitionPath) {
    try {
      return read(TransitionUserSettingDefinition.class, userSettingsDefinitionPath);
    } catch (IOException e) {
      // The checked IOException is wrapped in ApiException with the original cause kept.
      throw new ApiException("An error occurred while reading the user-settings definition!", e);
    }
  }
}
