/*
 * Finds the transition definition that fits a source cluster type and transition type, and
 * attaches to it the section definitions that fit the same criteria. The plugin names one or more
 * definition files as a comma-separated list relative to its conf directory. Each file is read as
 * a list of YAML definitions and the first match is kept. Its vars and inventory paths are then
 * resolved against the conf directory. A file is opened from the configured filesystem path when
 * it exists, otherwise from the classpath. Setting-definition paths are gathered from the same
 * files.
 */
package com.wellerix.migration.am2cm.server.transitions.definitions;

import com.wellerix.migration.am2cm.server.ApplicationProperties;
import com.wellerix.migration.am2cm.server.transitions.sections.TransitionSectionDefinition;
import com.wellerix.migration.am2cm.server.transitions.sections.TransitionSectionDefinitionReader;
import com.wellerix.migration.am2cm.server.transitions.type.TransitionTypeService;
import com.wellerix.migration.am2cm.server.utils.YamlUtils;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionPlugin;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.utils.PathUtils;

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
     * Supplies the filesystem base path and the classpath root that every definition file path is
     * appended to.
     */
    private final ApplicationProperties.TransitionProperties transitionProperties;
    private final TransitionTypeService transitionTypeService;
    private final TransitionSectionDefinitionReader transitionSectionDefinitionReader;

    /**
     * Field-injected after the constructor runs, so it is only read inside methods, where it fills
     * path variables.
     */
    @Value("${AM2CM_ROOT}")
    private String am2cmRootDir;

    public TransitionDefinitionService(ApplicationProperties applicationProperties,
                                       TransitionTypeService transitionTypeService,
                                       TransitionSectionDefinitionReader transitionSectionDefinitionReader) {
        this.transitionProperties = applicationProperties.getTransition();
        this.transitionTypeService = transitionTypeService;
        this.transitionSectionDefinitionReader = transitionSectionDefinitionReader;
    }

    /**
     * Looks up the full transition type for the id, then resolves its plugin through the overloads
     * below.
     */
    @Transactional
    public TransitionDefinition getTransitionDefinition(String currentVersion, String sourceVersion, TransitionTypes transitionTypeId) {
        TransitionType transitionType = transitionTypeService.getTransitionType(transitionTypeId);

        return getTransitionDefinition(currentVersion, sourceVersion, transitionType);
    }

    @Transactional
    public TransitionDefinition getTransitionDefinition(String currentVersion, String sourceVersion, TransitionType transitionType) {
        TransitionTypes transitionTypeId = transitionType.getId();
        TransitionPlugin transitionPlugin = transitionType.getTransitionPlugin();

        return getTransitionDefinition(currentVersion, sourceVersion, transitionPlugin, transitionTypeId);
    }

    /**
     * A null currentVersion or transitionTypeId turns off that filter, so with both null the first
     * definition in the first file wins.
     */
    @Transactional
    public TransitionDefinition getTransitionDefinition(String currentVersion, String sourceVersion, TransitionPlugin transitionPlugin, TransitionTypes transitionTypeId) {
        try {
            String transitionDefinitionPaths = transitionPlugin.getTransitionDefinitionPaths();
            // This throw is inside the try, so the catch below logs it and throws a second
            // not-found exception that wraps it.
            if (StringUtils.isBlank(transitionDefinitionPaths)) {
                throw new TransitionDefinitionNotFoundException(currentVersion);
            }

            // Files are read in list order and findFirst stops at the first match. For
            // "a.yml,b.yml", a match in a.yml hides any match in b.yml.
            Optional<TransitionDefinition> optionalYamlTransition =
                    Stream.of(transitionDefinitionPaths.split(","))
                            .map(s -> Paths.get(transitionPlugin.getConfDir(), s).toString())
                            .map(this::readTransitionDefinitions)
                            .flatMap(Collection::stream)
                            .filter(transitionDefinition -> currentVersion == null ||
                                    StringUtils.equalsIgnoreCase(transitionDefinition.getSourceClusterType(), currentVersion)
                            )
                            .filter(transitionDefinition -> transitionTypeId == null
                                    || StringUtils.equalsIgnoreCase(transitionDefinition.getType(), transitionTypeId.name())
                            ).findFirst();

            // No definition matched both the cluster type and the type name.
            if (!optionalYamlTransition.isPresent()) {
                throw new TransitionDefinitionNotFoundException(currentVersion);
            }

            TransitionDefinition transitionDefinition = optionalYamlTransition.get();
            // Paths in the YAML are relative to the plugin's conf directory, so they are rewritten
            // here before the object is returned.
            transitionDefinition.setVarsDefinitionPath(Paths.get(transitionPlugin.getConfDir(), transitionDefinition.getVarsDefinitionPath()).toString());
            transitionDefinition.setInventoryDefinitionPath(Paths.get(transitionPlugin.getConfDir(), transitionDefinition.getInventoryDefinitionPath()).toString());

            // Sections are filtered on cluster type, source version and type. A section without
            // its own sourceVersion is compared by its sourceClusterType, so a section of cluster
            // type "X" with no version matches sourceVersion "x".
            Collection<TransitionSectionDefinition> sectionDefinitions =
                    transitionSectionDefinitionReader.getTransitionSectionDefinitions(transitionPlugin.getConfDir(), transitionDefinition.getSectionPaths());

            // filter by source cluster type, source version and transition type
            sectionDefinitions = sectionDefinitions.stream()
                    .filter(transitionSectionDefinition -> currentVersion == null ||
                            StringUtils.equalsIgnoreCase(transitionSectionDefinition.getSourceClusterType(), currentVersion)
                    )
                    .filter(transitionSectionDefinition -> sourceVersion == null ||
                            StringUtils.equalsIgnoreCase(
                                    Optional.ofNullable(transitionSectionDefinition.getSourceVersion()).orElse(transitionSectionDefinition.getSourceClusterType()),
                                    sourceVersion
                            )
                    )
                    .filter(transitionSectionDefinition -> transitionTypeId == null
                            || StringUtils.equalsIgnoreCase(transitionSectionDefinition.getType(), transitionTypeId.name())
                    ).collect(Collectors.toList());

            transitionDefinition.setSectionDefinitions(sectionDefinitions);
            return transitionDefinition;
        } catch (Exception e) {
            // Any failure, including a parse error or a missing match, surfaces to callers as
            // TransitionDefinitionNotFoundException.
            LOGGER.error("An error occurred while filtering the yaml transitions by currentVersion {}!", currentVersion, e);
            throw new TransitionDefinitionNotFoundException(currentVersion, e);
        }
    }

    /**
     * Unlike the lookup above, this has no try block, so read errors propagate as ApiException. It
     * keeps every definition with a non-blank setting path, across all listed files, with no
     * version or type filter.
     */
    public List<Path> getSettingDefinitionPaths(TransitionPlugin transitionPlugin) {
        String transitionDefinitionPaths = transitionPlugin.getTransitionDefinitionPaths();
        if (StringUtils.isBlank(transitionDefinitionPaths)) {
            throw new TransitionDefinitionNotFoundException(transitionPlugin);
        }

        return Stream.of(transitionDefinitionPaths.split(","))
                .map(s -> Paths.get(transitionPlugin.getConfDir(), s).toString())
                .map(this::readTransitionDefinitions)
                .flatMap(Collection::stream)
                .filter(transitionDefinition -> StringUtils.isNotBlank(transitionDefinition.getSettingDefinitionPath()))
                .map(transitionDefinition -> Paths.get(transitionPlugin.getConfDir(), transitionDefinition.getSettingDefinitionPath()))
                .collect(Collectors.toList());
    }

    /**
     * Wraps IOException, from opening or from closing the stream, in an ApiException that names
     * the relative path.
     */
    private List<TransitionDefinition> readTransitionDefinitions(String transitionDefinitionFilePath) {
        try (InputStream inputStream = getTransitionDefinitionInputStream(transitionDefinitionFilePath)) {
            return YamlUtils.readAll(inputStream, TransitionDefinition.class);
        } catch (IOException e) {
            throw new ApiException(String.format("An error occurred while reading the %s transition definition file!",
                    transitionDefinitionFilePath), e);
        }
    }

    /**
     * The given path already includes the conf directory, and it is appended to either the
     * filesystem base path or the classpath root.
     */
    private InputStream getTransitionDefinitionInputStream(String transitionDefinitionFilePath) throws IOException {
        // Variables in the path are replaced only in the filesystem location; the classpath
        // location is used as written.
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(am2cmRootDir);
        String transitionDefinitionFileFullPath = pathVariableSubstitutor.replace(
                Paths.get(transitionProperties.getPath(), transitionDefinitionFilePath).toString());

        File transitionDefinitionFile = new File(transitionDefinitionFileFullPath);
        if (!transitionDefinitionFile.exists()) {
            LOGGER.warn("Failed to load the transition definition from the {} file because the file does not exist!",
                    transitionDefinitionFileFullPath
            );
            LOGGER.info("Loading the transition definition from the classpath");
            // getResourceAsStream returns null when the resource is not found too, so no exception
            // is raised at this point.
            return TransitionDefinitionService.class.getClassLoader().getResourceAsStream(
                    Paths.get(transitionProperties.getClasspath(), transitionDefinitionFilePath).toString()
            );
        } else {
            LOGGER.info("Loading the transition definition from the {} file", transitionDefinitionFileFullPath);
            return Files.newInputStream(transitionDefinitionFile.toPath());
        }
    }

}
