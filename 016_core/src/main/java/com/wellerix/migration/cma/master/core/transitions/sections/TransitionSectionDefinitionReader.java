/*
 * Loads transition section definitions from YAML files named by a map of section ids to relative
 * paths. Each path is placed under the plugin directory, then under the configured transition
 * path, with cma.home variables substituted. If no file exists there, the same plugin-relative
 * path is looked up under the configured classpath prefix. Every YAML document in a file becomes a
 * definition, stamped with its map key as the section id.
 */
package com.wellerix.migration.cma.master.core.transitions.sections;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;
import com.wellerix.migration.cma.master.commons.utils.YamlUtils;
import com.wellerix.migration.cma.master.core.transitions.definitions.TransitionDefinitionService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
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
   * This field is filled by injection after the constructor runs, so it is read only inside
   * methods, never in the constructor.
   */
  @Value("${cma.home}")
  private String cmaHomeDir;
  private final ApplicationProperties.TransitionProperties transitionProperties;

  public TransitionSectionDefinitionReader(final ApplicationProperties applicationProperties) {
    // The transition settings are captured once, at construction.
    this.transitionProperties = applicationProperties.getTransition();
  }

  public List<TransitionSectionDefinition> getTransitionSectionDefinitions(
      final String pluginDir,
      final Map<String, String> sectionPaths
) {
    // Example: pluginDir "p" and value "s/a.yaml" give "p/s/a.yaml". Because peek comes before
    // distinct in each file's stream, the id is set before duplicates are compared. distinct drops
    // repeats only within one file, not across files, and the output follows the map's iteration
    // order.
    return sectionPaths.entrySet()   // stream the <sectionId, section file path> entries
                           .stream()
                           .map(entry -> new ImmutablePair<>(entry.getKey(), Path.of(pluginDir, entry.getValue())))
                           .map(entry -> readSectionDefinition(entry.getValue().toString())
                               .stream()
                               .peek(transitionSectionDefinition -> transitionSectionDefinition.setSectionId(entry.getKey())))
                           .flatMap(Stream::distinct)
                           .collect(Collectors.toList());
  }

  private List<TransitionSectionDefinition> readSectionDefinition(final String sectionDefinitionFilePath) {
    // try-with-resources closes the stream after parsing. Any IOException, including a file
    // missing everywhere, becomes an ApiException naming the path.
    try (InputStream inputStream = getTransitionSectionDefinitionInputStream(sectionDefinitionFilePath)) {
      return YamlUtils.readAll(inputStream, TransitionSectionDefinition.class);
    } catch (IOException e) {
      throw new ApiException("An error occurred while reading the %s transition definition file!"
          .formatted(sectionDefinitionFilePath), e);
    }
  }

  private InputStream getTransitionSectionDefinitionInputStream(final String transitionDefinitionFilePath) throws IOException {
    final StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(cmaHomeDir);
    // Substitution runs on the joined path, so variables may appear either in the configured
    // transition path or in the section path itself.
    String transitionDefinitionFileFullPath = pathVariableSubstitutor.replace(
              Path.of(transitionProperties.getPath(), transitionDefinitionFilePath).toString());
    File transitionDefinitionFile = new File(transitionDefinitionFileFullPath);
    if (!transitionDefinitionFile.exists()) {
      LOGGER.warn("Failed to load the transition definition from the {} file because the file does not exist!",
                transitionDefinitionFileFullPath
      );
      LOGGER.info("Loading the transition definition from the classpath");
      // The classpath lookup uses the unsubstituted relative path, and it returns null instead of
      // throwing when the resource is absent.
      InputStream classpathStream = TransitionDefinitionService.class.getClassLoader().getResourceAsStream(Path
                                                                                        .of(transitionProperties.getClasspath(),
                                                                                            transitionDefinitionFilePath)
                                                                                        .toString());
      if (classpathStream == null) {
        throw new IOException("The %s transition definition file was found neither at %s nor on the classpath!"
                                  .formatted(transitionDefinitionFilePath, transitionDefinitionFileFullPath));
      }
      return classpathStream;
    }
    LOGGER.info("Loading the transition definition from the {} file", transitionDefinitionFileFullPath);
    return Files.newInputStream(transitionDefinitionFile.toPath());
  }
}
