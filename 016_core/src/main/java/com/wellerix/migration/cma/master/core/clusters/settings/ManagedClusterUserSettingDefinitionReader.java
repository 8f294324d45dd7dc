/*
 * Reads managed cluster user setting definitions from a given path through the base reader. The
 * reader is set up with the cluster path and classpath from the application properties, and with
 * the home directory injected after construction. Only the variant that takes a path works, and a
 * read failure is thrown again as an ApiException that wraps the IOException.
 */
package com.wellerix.migration.cma.master.core.clusters.settings;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.core.settings.BaseUserSettingDefinitionReader;

import jakarta.annotation.PostConstruct;

import java.io.IOException;
import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class ManagedClusterUserSettingDefinitionReader
        extends BaseUserSettingDefinitionReader<ManagedClusterUserSettingDefinition> {

  @Value("${cma.home}")
  private String cmaRootDir;

  public ManagedClusterUserSettingDefinitionReader(ApplicationProperties applicationProperties) {
    super(applicationProperties.getCluster().getPath(), applicationProperties.getCluster().getClasspath());
  }

  @PostConstruct
  void init() {
    super.setCmaRootDir(cmaRootDir);
  }

  @Override
  public List<ManagedClusterUserSettingDefinition> getUserSettingDefinitions() {
    // Callers have to use the overload that takes a path; this variant always throws.
    throw new UnsupportedOperationException();
  }

  @Override
  public List<ManagedClusterUserSettingDefinition> getUserSettingDefinitions(final String userSettingsDefinitionPath) {
    try {
      return read(ManagedClusterUserSettingDefinition.class, userSettingsDefinitionPath);
    } catch (IOException e) {
      throw new ApiException("An error occurred while reading the user-settings definition!", e);
    }
  }
}
