/*
 * Finds the transition definition that matches a cluster type and transition type among the YAML
 * files a plugin lists, and lists the settings files those definitions point to. Each public
 * lookup reads and parses the listed files again through readTransitionDefinitions and
 * getTransitionDefinitionInputStream, which try a path under the configured transition directory
 * before falling back to the classpath. The two type-based overloads reduce to the plugin-based
 * one, which resolves relative paths against the plugin conf dir and attaches the filtered section
 * definitions before returning.
 */
package com.wellerix.migration.cma.core.transitions.definitions;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionPlugin;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.utils.PathUtils;
import com.wellerix.migration.cma.core.transitions.sections.TransitionSectionDefinitionReader;
import com.wellerix.migration.cma.core.transitions.type.TransitionTypeService;
import com.wellerix.migration.cma.core.utils.YamlUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TransitionDefinitionService {

    private static final Logger LOGGER = LoggerFactory.getLogger(TransitionDefinitionService.class);
    /**
     * Supplies the base directory and the classpath prefix under which definition files are looked
     * up.
     */
    private final ApplicationProperties.TransitionProperties transitionProperties;
    private final TransitionTypeService transitionTypeService;
    private final TransitionSectionDefinitionReader transitionSectionDefinitionReader;
    /**
     * Root directory handed to PathUtils to build the substitutor that expands variables in the
     * on-disk definition path.
     */
    @Value("${AM2CM_ROOT}")
    private String am2cmRootDir;

    /**
     * Keeps only the transition part of the application properties.
     */
    public TransitionDefinitionService(final ApplicationProperties applicationProperties,
                                       final TransitionTypeService transitionTypeService,
                                       final TransitionSectionDefinitionReader transitionSectionDefinitionReader) {
        this.transitionProperties = applicationProperties.getTransition();
        this.transitionTypeService = transitionTypeService;
        this.transitionSectionDefinitionReader = transitionSectionDefinitionReader;
    }

    /**
     * Looks the type up by id and delegates, so the type's plugin decides which files are
     * searched.
     */
    @Transactional
    public TransitionDefinition getTransitionDefinition(String currentVersion, String sourceVersion, TransitionTypes transitionTypeId) {
        TransitionType transitionType = transitionTypeService.getTransitionType(transitionTypeId);
        return getTransitionDefinition(currentVersion, sourceVersion, transitionType);
    }

    /**
     * Splits the type into its id and its plugin; the id is later matched against each
     * definition's transitionType.
     */
    @Transactional
    public TransitionDefinition getTransitionDefinition(String currentVersion, String sourceVersion, TransitionType transitionType) {
        TransitionTypes transitionTypeId = transitionType.getId();
        TransitionPlugin transitionPlugin = transitionType.getTransitionPlugin();

        return getTransitionDefinition(currentVersion, sourceVersion, transitionPlugin, transitionTypeId);
    }

    /**
     * Returns the first definition whose source cluster type equals currentVersion and whose
     * transitionType equals the id's name, both compared ignoring case; a null currentVersion or
     * id turns that filter off. sourceVersion narrows only the attached sections.
     */
    @Transactional
    public TransitionDefinition getTransitionDefinition(String currentVersion, String sourceVersion, TransitionPlugin transitionPlugin, TransitionTypes transitionTypeId) {
        try {
            final String transitionDefinitionPaths = transitionPlugin.getTransitionDefinitionPaths();
            // A blank path list leaves nothing to search; this throw is itself caught and wrapped
            // below.
            if (StringUtils.isBlank(transitionDefinitionPaths)) {
                throw new TransitionDefinitionNotFoundException(currentVersion);
            }

            // Entries are split on commas and trimmed, each joined to the conf dir. For
            // example, "a.yml,b.yml" with conf dir "c" gives "c/a.yml" and "c/b.yml". The first
            // matching definition in listed order wins.
            Optional<TransitionDefinition> optionalYamlTransition = Stream.of(transitionDefinitionPaths.split(","))
                    .map(String::trim)
                    .map(s -> Path.of(transitionPlugin.getConfDir(), s).toString())
                    .map(this::readTransitionDefinitions)
                    .flatMap(Collection::stream)
                    .filter(transitionDefinition -> currentVersion == null
                            || StringUtils.equalsIgnoreCase(transitionDefinition.getSourceClusterType(), currentVersion))
                    .filter(transitionDefinition -> transitionTypeId == null || StringUtils.equalsIgnoreCase(transitionDefinition.getType(), transitionTypeId.name()))
                    .findFirst();

            if (optionalYamlTransition.isEmpty()) {
                throw new TransitionDefinitionNotFoundException(currentVersion);
            }

            final TransitionDefinition transitionDefinition = optionalYamlTransition.get();

            transitionDefinition.setVarsDefinitionPath(Paths.get(transitionPlugin.getConfDir(), transitionDefinition.getVarsDefinitionPath()).toString());
            transitionDefinition.setInventoryDefinitionPath(Paths.get(transitionPlugin.getConfDir(), transitionDefinition.getInventoryDefinitionPath()).toString());

            // Sections come from the sectionPaths map under the conf dir and are kept only if
            // cluster type and type match as for the definition, and their sourceVersion, or
            // cluster type when that is null, equals sourceVersion ignoring case; for example, a
            // section with no sourceVersion and cluster type A survives sourceVersion "a".
            transitionDefinition.setSectionDefinitions(transitionSectionDefinitionReader.getTransitionSectionDefinitions(transitionPlugin.getConfDir(), transitionDefinition.getSectionPaths())
                    .stream()
                    .filter(transitionSectionDefinition -> currentVersion == null || StringUtils.equalsIgnoreCase(transitionSectionDefinition.getSourceClusterType(), currentVersion))
                    .filter(transitionSectionDefinition -> sourceVersion == null
                            || StringUtils.equalsIgnoreCase(Optional.ofNullable(transitionSectionDefinition.getSourceVersion()).orElse(transitionSectionDefinition.getSourceClusterType()), sourceVersion))
                    .filter(transitionSectionDefinition -> transitionTypeId == null || StringUtils.equalsIgnoreCase(transitionSectionDefinition.getType(), transitionTypeId.name()))
                    .collect(Collectors.toList()));

            return transitionDefinition;
        } catch (Exception e) {
            LOGGER.error("An error occurred while filtering the yaml transitions by currentVersion {}!", currentVersion, e);
            throw new TransitionDefinitionNotFoundException(currentVersion, e);
        }
    }

    /**
     * Collects the settings file of every definition in every listed file that names one, resolved
     * against the plugin conf dir, in listed order and without version or type filtering. Unlike
     * the lookup above, read failures reach the caller as ApiException, and a blank list throws
     * the plugin-based not-found.
     */
    public List<Path> getSettingDefinitionPaths(final TransitionPlugin transitionPlugin) {
        final String transitionDefinitionPaths = transitionPlugin.getTransitionDefinitionPaths();
        if (StringUtils.isBlank(transitionDefinitionPaths)) {
            throw new TransitionDefinitionNotFoundException(transitionPlugin);
        }

        return Stream.of(transitionDefinitionPaths.split(","))
                .map(String::trim)
                .map(s -> Path.of(transitionPlugin.getConfDir(), s).toString())
                .map(this::readTransitionDefinitions)
                .flatMap(Collection::stream)
                .filter(transitionDefinition -> StringUtils.isNotBlank(transitionDefinition.getSettingDefinitionPath()))
                .map(transitionDefinition -> Path.of(transitionPlugin.getConfDir(), transitionDefinition.getSettingDefinitionPath()))
                .collect(Collectors.toList());
    }

    /**
     * Reads the file again on each call; an IOException from opening or closing the stream becomes
     * an ApiException naming the relative path.
     */
    private List<TransitionDefinition> readTransitionDefinitions(String transitionDefinitionFilePath) {
        try (final InputStream inputStream = getTransitionDefinitionInputStream(transitionDefinitionFilePath)) {
            return YamlUtils.readAll(inputStream, TransitionDefinition.class);
        } catch (IOException e) {
            throw new ApiException("An error occurred while reading the %s transition definition file!".formatted(transitionDefinitionFilePath), e);
        }
    }

    /**
     * Opens the file at the transition path property joined with the relative path, after variable
     * substitution; the caller owns the returned stream and closes it.
     */
    private InputStream getTransitionDefinitionInputStream(String transitionDefinitionFilePath) throws IOException {
        final StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(am2cmRootDir);
        final String transitionDefinitionFileFullPath = pathVariableSubstitutor.replace(Path.of(transitionProperties.getPath(), transitionDefinitionFilePath).toString());
        final File transitionDefinitionFile = new File(transitionDefinitionFileFullPath);

        // A missing file is not yet an error, because the copy under the classpath prefix is tried
        // next.
        if (!transitionDefinitionFile.exists()) {
            LOGGER.warn("Failed to load the transition definition from the {} file because the file does not exist!", transitionDefinitionFileFullPath);
            LOGGER.info("Loading the transition definition from the classpath");
            // The classpath lookup uses the unsubstituted relative path; a missing resource fails
            // naming the file.
            InputStream classpathStream = TransitionDefinitionService.class.getClassLoader().getResourceAsStream(Path.of(transitionProperties.getClasspath(), transitionDefinitionFilePath).toString());
            // This IOException reaches callers as the ApiException raised in
            // readTransitionDefinitions.
            if (classpathStream == null) {
                throw new IOException("The %s transition definition file was found neither at %s nor on the classpath!"
                        .formatted(transitionDefinitionFilePath, transitionDefinitionFileFullPath));
            }
            return classpathStream;
        }

        LOGGER.info("Loading the transition definition from the {} file", transitionDefinitionFileFullPath);
        // An existing file always takes precedence over the classpath copy.
        return Files.newInputStream(transitionDefinitionFile.toPath());
    }
}
