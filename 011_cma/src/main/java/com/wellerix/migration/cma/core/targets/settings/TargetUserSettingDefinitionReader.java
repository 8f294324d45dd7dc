/*
 * Reads target user setting definitions from YAML through the base reader, using the target path
 * and classpath from application properties. The root directory is field-injected, so it reaches
 * the base reader only when the post-construct init runs. Lookups need an explicit definitions
 * path.
 */
package com.wellerix.migration.cma.core.targets.settings;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.core.settings.BaseUserSettingDefinitionReader;

import jakarta.annotation.PostConstruct;

import java.io.IOException;
import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * TargetUserSettingDefinitionReader reads the Target (Cluster) User Settings definitions from YAML files.
 *
 */
@Component
public class TargetUserSettingDefinitionReader extends BaseUserSettingDefinitionReader<TargetUserSettingDefinition> {

  /**
   * Filled from the AM2CM_ROOT property after the constructor has run, so it is still unset during
   * construction.
   */
  @Value("${AM2CM_ROOT}")
  private String cmaRootDir;

  /**
   * Initializes the TargetUserSettingDefinitionReader.
   * @param applicationProperties the application properties
   */
  public TargetUserSettingDefinitionReader(ApplicationProperties applicationProperties) {
    super(applicationProperties.getTarget().getPath(), applicationProperties.getTarget().getClasspath());
  }

  @PostConstruct
  void init() {
    // Runs once injection is complete, which is why the root directory is passed here and not in
    // the constructor.
    super.setCmaRootDir(cmaRootDir);
  }

  @Override
  public List<TargetUserSettingDefinition> getUserSettingDefinitions() {
    throw new UnsupportedOperationException();
  }

  @Override
  public List<TargetUserSettingDefinition> getUserSettingDefinitions(String userSettingsDefinitionPath) {
    try {
      return read(TargetUserSettingDefinition.class, userSettingsDefinitionPath);
    } catch (IOException e) {
      // Wraps the checked IOException and keeps it as the cause.
      throw new ApiException("An error occurred while reading the user-settings definition!", e);
    }
  }
}
