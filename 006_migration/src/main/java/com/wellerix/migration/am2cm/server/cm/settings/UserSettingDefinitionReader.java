/*
 * Loads user-setting definitions from a YAML document, reading a file on disk when it exists and
 * otherwise a resource of the same name on the classpath. Both locations are built by joining a
 * configured base with the requested name and then expanding path variables against the AM2CM_ROOT
 * value, so the two lookups differ only in their base. Read failures reach callers as
 * ApiException.
 */
package com.wellerix.migration.am2cm.server.cm.settings;

import com.wellerix.migration.am2cm.server.ApplicationProperties;
import com.wellerix.migration.am2cm.server.transitions.definitions.TransitionDefinitionService;
import com.wellerix.migration.am2cm.server.utils.YamlUtils;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.utils.PathUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class UserSettingDefinitionReader {

  private static Logger LOGGER = LoggerFactory.getLogger(UserSettingDefinitionReader.class);

  /**
   * Injected after construction, so it is only read inside methods, never in the constructor.
   */
  @Value("${AM2CM_ROOT}")
  private String am2cmRootDir;

  private final ApplicationProperties.TransitionProperties transitionProperties;

  public UserSettingDefinitionReader(ApplicationProperties applicationProperties) {
    this.transitionProperties = applicationProperties.getTransition();
  }

  /**
   * Single entry point: the checked IOException from opening or parsing is rethrown as the
   * unchecked ApiException, with the original kept as its cause.
   */
  public List<UserSettingDefinition> getUserSettingDefinitions(String userSettingsDefinitionPath) {

    try {
      return read(userSettingsDefinitionPath);
    } catch (IOException e) {
      throw new ApiException("An error occurred while reading the user-settings definition!", e);
    }
  }

  private List<UserSettingDefinition> read(String userSettingsDefinitionPath)
      throws IOException {
    // The stream is closed once YamlUtils has read every document, whichever of the two sources
    // supplied it.
    try (InputStream inputStream = getVarsDefinitionInputStream(userSettingsDefinitionPath)) {
      return YamlUtils.readAll(inputStream, UserSettingDefinition.class);
    }
  }

  private InputStream getVarsDefinitionInputStream (String userSettingsDefinitionPath)
      throws IOException {

    Path userSettingsDefinitionFilePath =
        getVarsDefinitionFilePath(transitionProperties.getPath(), userSettingsDefinitionPath);

    // Only the disk location is checked for existence; the classpath lookup then uses the same
    // file name under the classpath base.
    if (userSettingsDefinitionFilePath.toFile().exists()) {
      LOGGER.info("Loading the user-settings definition from the {} file",
          userSettingsDefinitionFilePath);
      return Files.newInputStream(userSettingsDefinitionFilePath);
    }
    LOGGER.warn("Failed to load the user-settings definition from the {} file because the file does "
        + "not exist!", userSettingsDefinitionFilePath);
    LOGGER.info("Loading the transition definition from the classpath");

    // Fall back to the definition bundled on the classpath
    userSettingsDefinitionFilePath =
        getVarsDefinitionFilePath(transitionProperties.getClasspath(), userSettingsDefinitionPath);

    return TransitionDefinitionService.class.getClassLoader()
        .getResourceAsStream(userSettingsDefinitionFilePath.toString());
  }

  /**
   * Joining happens before substitution, so variables may appear in either the base path or the
   * file name, and both get expanded.
   */
  private Path getVarsDefinitionFilePath(String path, String fileName) {
    String userSettingsDefinitionFilePath = Paths.get(path, fileName).toString();
    StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(am2cmRootDir);
    return Paths.get(pathVariableSubstitutor.replace(userSettingsDefinitionFilePath));
  }
}
