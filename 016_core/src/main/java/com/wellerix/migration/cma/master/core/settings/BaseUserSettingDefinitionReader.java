/*
 * Loads a list of user-setting definitions from YAML for a subclass-specific type. Each relative
 * path is first resolved under a file-system base directory and, if no file exists there, under a
 * classpath base. Both paths go through path-variable substitution based on cmaRootDir, so
 * cmaRootDir must be set before any read. A stream that yields no YAML result becomes an empty
 * list.
 */
package com.wellerix.migration.cma.master.core.settings;

import com.wellerix.migration.cma.master.commons.utils.PathUtils;
import com.wellerix.migration.cma.master.commons.utils.YamlUtils;
import com.wellerix.migration.cma.master.core.transitions.definitions.TransitionDefinitionService;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.text.StringSubstitutor;

@Slf4j
public abstract class BaseUserSettingDefinitionReader<T extends UserSettingDefinition> implements UserSettingDefinitionReader<T> {

    /**
     * Root directory fed to PathUtils' substitutor, which expands path variables in both the file
     * and classpath locations.
     */
    @Setter
    private String cmaRootDir;

    private final String definitionBaseFilePath;
    private final String definitionBaseClasspath;

    protected BaseUserSettingDefinitionReader(String definitionBaseFilePath, String definitionBaseClasspath) {
        this.definitionBaseFilePath = definitionBaseFilePath;
        this.definitionBaseClasspath = definitionBaseClasspath;
    }

    protected List<T> read(final Class<T> userSettingClazz, final String userSettingsDefinitionPath) throws IOException {
        try (final InputStream inputStream = getUserSettingsDefinitionInputStream(userSettingsDefinitionPath)) {
            final List<T> result = YamlUtils.readAll(inputStream, userSettingClazz);
            // A null parse result is returned as an empty list, so callers can stream the result
            // without checking it.
            return result != null ? result : List.of();
        }
    }

    private InputStream getUserSettingsDefinitionInputStream(final String userSettingsDefinitionPath) throws IOException {
        Path userSettingsDefinitionFilePath = getUserSettingsDefinitionFilePath(definitionBaseFilePath, userSettingsDefinitionPath);
        // A file on disk takes precedence; the classpath copy is used only when no file exists at
        // the resolved path.
        if (userSettingsDefinitionFilePath.toFile().exists()) {
            log.info("Loading the user-settings definition from the {} file", userSettingsDefinitionFilePath);
            return Files.newInputStream(userSettingsDefinitionFilePath);
        } else {
            log.warn("Failed to load the user-settings definition from the {} file because the file does not exist!", userSettingsDefinitionFilePath);
            log.info("Loading the transition definition from the classpath");
            userSettingsDefinitionFilePath = getUserSettingsDefinitionFilePath(definitionBaseClasspath, userSettingsDefinitionPath);
            // Loads through TransitionDefinitionService's class loader. getResourceAsStream
            // returns null when no resource exists at that name.
            return TransitionDefinitionService.class.getClassLoader().getResourceAsStream(userSettingsDefinitionFilePath.toString());
        }
    }

    private Path getUserSettingsDefinitionFilePath(String path, String fileName) {
        // Joins the base and the file name before substitution, so variables in either part are
        // expanded.
        String userSettingsDefinitionFilePath = Path.of(path, fileName).toString();
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(cmaRootDir);
        return Path.of(pathVariableSubstitutor.replace(userSettingsDefinitionFilePath));
    }
}
