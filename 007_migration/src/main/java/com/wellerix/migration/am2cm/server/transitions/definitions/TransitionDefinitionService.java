package com.wellerix.migration.am2cm.server.transitions.definitions;

import com.wellerix.migration.am2cm.server.ApplicationProperties;
import com.wellerix.migration.am2cm.server.transitions.TransitionTypes;
import com.wellerix.migration.am2cm.server.utils.PathUtils;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.fasterxml.jackson.dataformat.yaml.YAMLParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Service used to generate the YAML read model of the transitions
 */
@Service
public class TransitionDefinitionService {

  private final static Logger LOGGER = LoggerFactory.getLogger(TransitionDefinitionService.class);
  private static final String TRANSITIONS_TRANSITION_STEP_YML = "transitions/transition-definition.yml";
  private final ApplicationProperties.TransitionProperties transitionProperties;

  @Value("${AM2CM_ROOT}")
  private String am2cmRootDir;

  public TransitionDefinitionService(ApplicationProperties applicationProperties) {
    this.transitionProperties = applicationProperties.getTransition();
  }

  /**
   * Will retrieve and return the transition for the given sourceVersion and type
   *
   * @param sourceVersion The source version
   * @param transitionTypeId The transition type
   * @return The transition definition
   */
  public TransitionDefinition getTransitionDefinition(String sourceVersion, TransitionTypes transitionTypeId) {
    // The file is read and parsed again on every call. Both filters compare case-insensitively,
    // and when several definitions match, the first one in file order wins.
    try {
      Optional<TransitionDefinition> optionalYamlTransition = read().stream()
              .filter(transitionDefinition -> StringUtils.equalsIgnoreCase(transitionDefinition.getSourceVersion(), sourceVersion))
              .filter(transitionDefinition -> StringUtils.equalsIgnoreCase(transitionDefinition.getType(), transitionTypeId.name()))
              .findFirst();

      // An empty file or an absent match ends up here.
      if (!optionalYamlTransition.isPresent()) {
        throw new TransitionDefinitionNotFoundException(sourceVersion);
      }

      return optionalYamlTransition.get();
    } catch (IOException e) {
      LOGGER.error("Failed to read or parse the transition definition file while looking up sourceVersion {}!", sourceVersion, e);
      throw new TransitionDefinitionNotFoundException(sourceVersion);
    }
  }

  /**
   * Will read the transition definition yaml file and will return the object instances
   *
   * @return The transition definitions
   * @throws IOException if the transition definition cannot be read or parsed
   */
  private List<TransitionDefinition> read() throws IOException {
    // The stream is closed even when parsing fails.
    try (InputStream inputStream = getTransitionDefinitionInputStream()) {
      YAMLFactory yaml = new YAMLFactory();
      YAMLParser parser = yaml.createParser(inputStream);

      ObjectMapper om = new ObjectMapper(new YAMLFactory());

      // Every YAML document in the stream becomes one TransitionDefinition, read in file order.
      return om
        .readValues(parser, TransitionDefinition.class)
        .readAll();
    }
  }

  /**
   * Will return the input stream containing the transition definition file content.
   * It will first search the file configured in the transition properties,
   * with the path variables substituted.
   * In case the file isn't found, it will search it on the classpath.
   *
   * @return The input stream of the transition definition file
   * @throws FileNotFoundException if the configured file cannot be opened
   */
  private InputStream getTransitionDefinitionInputStream() throws FileNotFoundException {
    // Placeholders in the configured path are resolved against AM2CM_ROOT before the file is
    // looked up.
    StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(am2cmRootDir, null);

    // Directory and file name are joined before substitution, so a placeholder in either part is
    // resolved. For example, "${root}/conf" and "defs.yml" become "${root}/conf/defs.yml".
    String transitionDefinitionFilePath = Paths.get(transitionProperties.getPath(), transitionProperties.getDefinition().getFileName())
            .toString();

    String transitionDefinitionFileFullPath = pathVariableSubstitutor.replace(transitionDefinitionFilePath);

    File transitionDefinitionFile = new File(transitionDefinitionFileFullPath);
    // The classpath is used only when the file does not exist. A file that exists but cannot be
    // opened throws FileNotFoundException instead.
    if (!transitionDefinitionFile.exists()) {
      LOGGER.warn(
              "Failed to load the transition definition from the {} file because the file does not exist!",
              transitionDefinitionFileFullPath);
      LOGGER.info("Loading the transition definition from the classpath");
      // Returns null if the classpath resource is also absent.
      return TransitionDefinitionService.class.getClassLoader().getResourceAsStream(TRANSITIONS_TRANSITION_STEP_YML);
    }

    LOGGER.info("Loading the transition definition from the {} file", transitionDefinitionFileFullPath);
    return new FileInputStream(transitionDefinitionFile);
  }

}
