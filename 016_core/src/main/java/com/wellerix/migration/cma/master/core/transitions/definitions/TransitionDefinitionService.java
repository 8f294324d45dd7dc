package com.wellerix.migration.cma.master.core.transitions.definitions;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionPlugin;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionType;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;
import com.wellerix.migration.cma.master.commons.utils.YamlUtils;
import com.wellerix.migration.cma.master.core.transitions.sections.TransitionSectionDefinition;
import com.wellerix.migration.cma.master.core.transitions.sections.TransitionSectionDefinitionReader;
import com.wellerix.migration.cma.master.core.transitions.type.TransitionTypeService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The {@link TransitionDefinitionService} is responsible for loading {@link TransitionDefinition} objects.
 * <p>
 * Each transition plugin provides a comma-separated list of definition file paths, relative to its configuration
 * directory. The files are searched in the given order; each file is read from the configured transition path
 * on the disk, or from the classpath if it does not exist there.
 */
@Service
public class TransitionDefinitionService {

  private static final Logger LOGGER = LoggerFactory.getLogger(TransitionDefinitionService.class);

  private final ApplicationProperties.TransitionProperties transitionProperties;

  private final TransitionTypeService transitionTypeService;

  private final TransitionSectionDefinitionReader transitionSectionDefinitionReader;

  /**
   * This field is injected after the constructor runs, so it is read only when a file is opened,
   * never during construction.
   */
  @Value("${cma.home}")
  private String cmaHomeDir;


  /**
   * Instantiates a new {@link TransitionDefinitionService}.
   *
   * @param applicationProperties          the {@link ApplicationProperties} bean
   * @param transitionTypeService          the {@link TransitionTypeService}
   * @param transitionSectionDefinitionReader the {@link TransitionSectionDefinitionReader}
   */
  public TransitionDefinitionService (ApplicationProperties applicationProperties,
                                      TransitionTypeService transitionTypeService,
                                      TransitionSectionDefinitionReader transitionSectionDefinitionReader) {

    // Only the transition sub-properties are kept. They supply the disk root and the classpath
    // prefix for definition files.
    this.transitionProperties = applicationProperties.getTransition();
    this.transitionTypeService = transitionTypeService;
    this.transitionSectionDefinitionReader = transitionSectionDefinitionReader;

  }


  /**
   * Looks up the transition definition.
   *
   *
   * @param currentVersion The source cluster type to match, or {@code null} to match any.
   * @param sourceVersion The source version the sections are matched against, or {@code null} to match any.
   * @param transitionTypeId The {@link TransitionTypes} whose definition is to be found.
   *
   * @return the {@link TransitionDefinition} for the specified {@link TransitionTypes}
   */
  @Transactional
  public TransitionDefinition getTransitionDefinition (String currentVersion,
                                                       String sourceVersion,
                                                       TransitionTypes transitionTypeId) {

    // The id is first resolved to its TransitionType so that the type's plugin can be reached.
    TransitionType transitionType = transitionTypeService.getTransitionType(transitionTypeId);

    return getTransitionDefinitionInternal(currentVersion, sourceVersion, transitionType);

  }


  /**
   * Looks up the transition definition.
   *
   *
   * @param currentVersion The source cluster type to match, or {@code null} to match any.
   * @param sourceVersion The source version the sections are matched against, or {@code null} to match any.
   * @param transitionType The {@link TransitionType} whose definition is to be found.
   *
   * @return the {@link TransitionDefinition} for the specified {@link TransitionType}
   */
  @Transactional
  public TransitionDefinition getTransitionDefinition (String currentVersion,
                                                       String sourceVersion,
                                                       final TransitionType transitionType) {

    return getTransitionDefinitionInternal(currentVersion, sourceVersion, transitionType);

  }


  /**
   * Looks up the transition definition.
   *
   *
   * @param currentVersion The source cluster type to match, or {@code null} to match any.
   * @param sourceVersion The source version the sections are matched against, or {@code null} to match any.
   * @param transitionType The {@link TransitionType} whose definition is to be found.
   *
   * @return the {@link TransitionDefinition} for the specified {@link TransitionType}
   */
  private TransitionDefinition getTransitionDefinitionInternal (String currentVersion,
                                                                String sourceVersion,
                                                                final TransitionType transitionType) {

    TransitionTypes transitionTypeId = transitionType.getId();
    // The plugin decides which definition files are read and the directory their relative paths
    // are resolved against.
    TransitionPlugin transitionPlugin = transitionType.getTransitionPlugin();

    return getTransitionDefinition(currentVersion, sourceVersion, transitionPlugin, transitionTypeId);

  }


  /**
   * Gets the transition definition from the specified transition plugin.
   *
   * @param currentVersion   The source cluster type to match, or {@code null} to match any.
   * @param sourceVersion    The source version the sections are matched against, or {@code null} to match any.
   * @param transitionPlugin The source transition plugin.
   * @param transitionTypeId The {@link TransitionTypes} whose definition is to be found.
   *
   * @return the {@link TransitionDefinition}
   */
  private TransitionDefinition getTransitionDefinition (String currentVersion,
                                                        String sourceVersion,
                                                        final TransitionPlugin transitionPlugin,
                                                        final TransitionTypes transitionTypeId) {

    try {

      String transitionDefinitionPaths = transitionPlugin.getTransitionDefinitionPaths();

      // A plugin without definition paths cannot supply any definition.
      if (StringUtils.isBlank(transitionDefinitionPaths)) {

        throw new TransitionDefinitionNotFoundException(currentVersion);

      }

      // Files are read in the listed order, and the first definition that passes both filters
      // wins, so an earlier file shadows later ones. Each listed path is trimmed, so with confDir
      // "conf" the value "a.yaml, b.yaml" yields "conf/a.yaml" and "conf/b.yaml". A null
      // currentVersion or transitionTypeId turns its filter off. The type is compared
      // case-insensitively against the enum constant name.
      Optional<TransitionDefinition> optionalYamlTransition = Stream.of(transitionDefinitionPaths.split(","))
          .map(String::trim)
          .map(s -> Path.of(transitionPlugin.getConfDir(), s).toString())
          .map(this::readTransitionDefinitions)
          .flatMap(Collection::stream)
          .filter(transitionDefinition -> currentVersion == null ||
              StringUtils.equalsIgnoreCase(transitionDefinition.getSourceClusterType(), currentVersion))
          .filter(transitionDefinition -> transitionTypeId == null ||
              StringUtils.equalsIgnoreCase(transitionDefinition.getType(), transitionTypeId.name()))
          .findFirst();

      if (optionalYamlTransition.isEmpty()) {

        throw new TransitionDefinitionNotFoundException(currentVersion);

      }

      TransitionDefinition transitionDefinition = optionalYamlTransition.get();

      // The vars and inventory paths are made relative to the plugin configuration directory. The
      // definitions are read again on every call, so this prefix is added only once per returned
      // object.
      if (transitionDefinition.getVarsDefinitionPath() != null) {

        transitionDefinition.setVarsDefinitionPath(Paths.get(transitionPlugin.getConfDir(),
            transitionDefinition.getVarsDefinitionPath()).toString());

      }

      if (transitionDefinition.getInventoryDefinitionPath() != null) {

        transitionDefinition.setInventoryDefinitionPath(Paths.get(transitionPlugin.getConfDir(),
            transitionDefinition.getInventoryDefinitionPath()).toString());

      }

      // A section without its own source version is matched on its source cluster type instead.
      // For example, a section with type "X" and no version passes when sourceVersion is "x".
      List<TransitionSectionDefinition> transitionSectionDefinitions =
          transitionSectionDefinitionReader.getTransitionSectionDefinitions(
                  transitionPlugin.getConfDir(),
                  transitionDefinition.getSectionPaths())
              .stream()
              .filter(transitionSectionDefinition ->
                  currentVersion == null ||
                      StringUtils.equalsIgnoreCase(transitionSectionDefinition.getSourceClusterType(), currentVersion))
              .filter(transitionSectionDefinition ->
                  sourceVersion == null ||
                      StringUtils.equalsIgnoreCase((CharSequence)
                          Optional.ofNullable(transitionSectionDefinition.getSourceVersion())
                              .orElse(transitionSectionDefinition.getSourceClusterType()), sourceVersion))
              .filter(transitionSectionDefinition ->
                  transitionTypeId == null ||
                      StringUtils.equalsIgnoreCase(transitionSectionDefinition.getType(), transitionTypeId.name()))
              .toList();

      transitionDefinition.setSectionDefinitions(transitionSectionDefinitions);

      return transitionDefinition;

    } catch (Exception e) {

      // Every failure in the lookup ends up as TransitionDefinitionNotFoundException. This
      // includes the not-found exceptions thrown above, read errors and YAML errors.
      throw new TransitionDefinitionNotFoundException(currentVersion, e);

    }

  }


  /**
   * Gets the setting definition paths from the transition definitions of the specified plugin.
   *
   * @param transitionPlugin The source transition plugin.
   *
   * @return the {@link Path}s to setting definition paths
   */
  public List<Path> getSettingDefinitionPaths (TransitionPlugin transitionPlugin) {

    String transitionDefinitionPaths = transitionPlugin.getTransitionDefinitionPaths();

    // A blank path list is rejected before any file is read.
    if (StringUtils.isBlank(transitionDefinitionPaths)) {

      throw new TransitionDefinitionNotFoundException(transitionPlugin);

    }

    // Unlike the lookup, this collects from every definition in every listed file rather than the
    // first match. Definitions with a blank setting path are skipped, and read failures propagate
    // as ApiException.
    return Stream.of(transitionDefinitionPaths.split(","))
        .map(String::trim)
        .map(s -> Path.of(transitionPlugin.getConfDir(), s).toString())
        .map(this::readTransitionDefinitions)
        .flatMap(Collection::stream)
        .filter(transitionDefinition -> StringUtils.isNotBlank(transitionDefinition.getSettingDefinitionPath()))
        .map(transitionDefinition -> Path.of(transitionPlugin.getConfDir(),
            transitionDefinition.getSettingDefinitionPath()))
        .toList();

  }


  /**
   * Reads the {@link TransitionDefinition}s from the specified location.
   *
   * @param transitionDefinitionFilePath the file path
   *
   * @return the list of {@link TransitionDefinition}s
   */
  private List<TransitionDefinition> readTransitionDefinitions (String transitionDefinitionFilePath) {

    // try-with-resources skips close on a null resource, so a missing classpath resource does not
    // fail here. The null stream is handed to YamlUtils as is.
    try (InputStream inputStream = getTransitionDefinitionInputStream(transitionDefinitionFilePath)) {

      return YamlUtils.readAll(inputStream, TransitionDefinition.class);

    } catch (IOException e) {

      // Only IOException is wrapped here. Other runtime failures from parsing pass through
      // unchanged.
      throw new ApiException("An error occurred while reading the %s transition definition file!".
          formatted(transitionDefinitionFilePath), e);

    }
  }


  /**
   * Returns the {@link InputStream} of the {@link TransitionDefinition} at the specified location.
   *
   * @param transitionDefinitionFilePath the path of the definition
   *
   * @return the {@link TransitionDefinition} {@link InputStream}
   */
  private InputStream getTransitionDefinitionInputStream (String transitionDefinitionFilePath) throws IOException {

    StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(cmaHomeDir);

    // The transition path is joined with a path that already starts with the plugin confDir. The
    // whole string then has its path variables substituted, using cmaHomeDir as input.
    String transitionDefinitionFileFullPath =
        pathVariableSubstitutor.replace(Path.of(transitionProperties.getPath(),
            transitionDefinitionFilePath).toString());

    File transitionDefinitionFile = new File(transitionDefinitionFileFullPath);

    // A missing file on disk is not an error. Loading falls back to the classpath with the same
    // relative path.
    if (!transitionDefinitionFile.exists()) {

      LOGGER.warn("Failed to load the transition definition from the {} file " +
              "because the file does not exist!", transitionDefinitionFileFullPath);
      LOGGER.info("Loading the transition definition from the classpath");

      // The classpath fallback joins the relative path to the classpath prefix and applies no
      // variable substitution. A missing resource fails naming the file.
      InputStream classpathStream = TransitionDefinitionService.class.getClassLoader().
          getResourceAsStream(Path.of(transitionProperties.getClasspath(),
              transitionDefinitionFilePath).toString());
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
