/*
 * Base for readers that load user-setting definitions from YAML into objects of type T. A
 * definition path is first resolved under the file-system base directory and, if no such file
 * exists, under the classpath base; both resolutions run the joined path through the path-variable
 * substitutor built from cmaRootDir. read hands the chosen stream to YamlUtils.readAll and closes
 * it afterwards.
 */
package com.wellerix.migration.cma.core.settings;

import com.wellerix.migration.cma.commons.utils.PathUtils;
import com.wellerix.migration.cma.core.transitions.definitions.TransitionDefinitionService;
import com.wellerix.migration.cma.core.utils.YamlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import lombok.Setter;

import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseUserSettingDefinitionReader<T extends UserSettingDefinition> implements UserSettingDefinitionReader<T> {
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseUserSettingDefinitionReader.class);

    /**
     * Must be set before read is called, because every path resolution passes it to
     * PathUtils.getPathVariableSubstitutor.
     */
    @Setter
    private String cmaRootDir;

    private final String definitionBaseFilePath;
    private final String definitionBaseClasspath;

    public BaseUserSettingDefinitionReader(String definitionBaseFilePath, String definitionBaseClasspath) {
        this.definitionBaseFilePath = definitionBaseFilePath;
        this.definitionBaseClasspath = definitionBaseClasspath;
    }

    protected List<T> read(Class<T> userSettingClazz, String userSettingsDefinitionPath) throws IOException {
        // Try-with-resources closes the file or classpath stream; a null stream is simply not
        // closed, and what readAll then does is up to YamlUtils.
        try (InputStream inputStream = getUserSettingsDefinitionInputStream(userSettingsDefinitionPath)) {
            return YamlUtils.readAll(inputStream, userSettingClazz);
        }
    }

    private InputStream getUserSettingsDefinitionInputStream(String userSettingsDefinitionPath) throws IOException {
        Path userSettingsDefinitionFilePath = getUserSettingsDefinitionFilePath(definitionBaseFilePath, userSettingsDefinitionPath);
        // A missing file is only logged as a warning; it is not an error, because the classpath
        // copy is tried next.
        if (userSettingsDefinitionFilePath.toFile().exists()) {
            LOGGER.info("Loading the user-settings definition from the {} file", userSettingsDefinitionFilePath);
            return Files.newInputStream(userSettingsDefinitionFilePath);
        } else {
            LOGGER.warn("Failed to load the user-settings definition from the {} file because the file does not exist!", userSettingsDefinitionFilePath);
        }

        LOGGER.info("Loading the transition definition from the classpath");
        userSettingsDefinitionFilePath = getUserSettingsDefinitionFilePath(definitionBaseClasspath, userSettingsDefinitionPath);
        // ClassLoader.getResourceAsStream returns null rather than throwing when no resource has
        // this name.
        return TransitionDefinitionService.class.getClassLoader().getResourceAsStream(userSettingsDefinitionFilePath.toString());
    }

    /**
     * Joins base and file name first and substitutes path variables in the joined string, so a
     * placeholder may sit in either part.
     */
    private Path getUserSettingsDefinitionFilePath(String path, String fileName) {
        final String userSettingsDefinitionFilePath = Path.of(
                path,
                fileName
        ).toString();

        final StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(cmaRootDir);

        return Path.of(pathVariableSubstitutor.replace(userSettingsDefinitionFilePath));
    }
}
