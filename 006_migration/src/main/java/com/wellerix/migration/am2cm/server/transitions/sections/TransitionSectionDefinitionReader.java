/*
 * Loads transition section definitions from YAML files named in a map of section id to relative
 * path. Each path is joined to the plugin directory and the configured transition path. The file
 * is read from disk when it exists, or from the classpath otherwise. Every YAML document in it
 * becomes a definition tagged with its map key.
 */
package com.wellerix.migration.am2cm.server.transitions.sections;

import com.wellerix.migration.am2cm.server.ApplicationProperties;
import com.wellerix.migration.am2cm.server.transitions.definitions.TransitionDefinitionService;
import com.wellerix.migration.am2cm.server.utils.YamlUtils;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.utils.PathUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class TransitionSectionDefinitionReader {

  private static final Logger LOGGER = LoggerFactory.getLogger(TransitionSectionDefinitionReader.class);

  /**
   * Root directory used by the path variable substitution applied to filesystem paths.
   */
  @Value("${AM2CM_ROOT}")
  private String am2cmRootDir;
  private final ApplicationProperties.TransitionProperties transitionProperties;

  public TransitionSectionDefinitionReader(ApplicationProperties applicationProperties) {
    this.transitionProperties = applicationProperties.getTransition();
  }

  public List<TransitionSectionDefinition> getTransitionSectionDefinitions(String pluginDir, Map<String, String> sectionPaths) {
    // Results follow the map's iteration order. distinct runs after sectionId is set and drops
    // equal definitions within one file only, so duplicates across files are kept.
    return sectionPaths.entrySet().stream()
            .map(entry -> new ImmutablePair<>(entry.getKey(), Paths.get(pluginDir, entry.getValue())))
            .map(entry -> this.readSectionDefinition(entry.getValue().toString()).stream()
                    .peek(transitionSectionDefinition -> transitionSectionDefinition.setSectionId(entry.getKey())))
            .flatMap(Stream::distinct)
            .collect(Collectors.toList());
  }

  private List<TransitionSectionDefinition> readSectionDefinition(String sectionDefinitionFilePath) {
    // try-with-resources closes the stream; an IOException is rethrown as ApiException naming the
    // file.
    try (InputStream inputStream = getTransitionSectionDefinitionInputStream(sectionDefinitionFilePath)) {
      return YamlUtils.readAll(inputStream, TransitionSectionDefinition.class);
    } catch (IOException e) {
      throw  new ApiException(String.format("An error occurred while reading the %s transition definition file!", sectionDefinitionFilePath), e);
    }
  }

  private InputStream getTransitionSectionDefinitionInputStream(String transitionDefinitionFilePath) throws IOException {
    StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(am2cmRootDir);

    // Example: transition path p, plugin dir d and file s.yml give p/d/s.yml, and path variables
    // are then replaced.
    String transitionDefinitionFileFullPath = pathVariableSubstitutor.replace(
            Paths.get(transitionProperties.getPath(), transitionDefinitionFilePath).toString());
    File transitionDefinitionFile = new File(transitionDefinitionFileFullPath);
    // Substitution applies only to the filesystem path; the classpath fallback joins the
    // configured classpath prefix with the unsubstituted relative path.
    if (!transitionDefinitionFile.exists()) {
      LOGGER.warn("Failed to load the transition definition from the {} file because " +
              "the file does not exist!", transitionDefinitionFileFullPath);
      LOGGER.info("Loading the transition definition from the classpath");
      return TransitionDefinitionService.class.getClassLoader()
              .getResourceAsStream(Paths.get(transitionProperties.getClasspath(), transitionDefinitionFilePath).toString());
    } else {
      LOGGER.info("Loading the transition definition from the {} file", transitionDefinitionFileFullPath);
      return Files.newInputStream(transitionDefinitionFile.toPath());
    }
  }
}
