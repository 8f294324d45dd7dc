/*
 * Loads plugin definitions from YAML files under the transition directory. That directory is the
 * configured transition path with path variables resolved against cma.home. Every file below it,
 * at any depth, whose name equals the configured plugin file name is read into a PluginDefinition.
 * Each definition is tagged with the name of the folder holding its file, and the folder name also
 * supplies a default annotation when none is given. A missing transition directory yields an empty
 * list, while any other I/O failure aborts the whole load with an ApiException.
 */
package com.wellerix.migration.cma.master.core.plugins.definitions;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;
import com.wellerix.migration.cma.master.commons.utils.YamlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class PluginDefinitionReader {

    private static final Logger LOGGER = LoggerFactory.getLogger(PluginDefinitionReader.class);

    /**
     * This is the home directory used to resolve path variables in the configured transition path.
     */
    @Value("${cma.home}")
    private String cmaHomeDir;

    private final ApplicationProperties.TransitionProperties transitionProperties;

    public PluginDefinitionReader(final ApplicationProperties applicationProperties) {
        this.transitionProperties = applicationProperties.getTransition();
    }

    public List<PluginDefinition> getPluginDefinitions() {
        final List<PluginDefinition> pluginDefinitions = new ArrayList<>();
        try {
            for (final Path transitionPluginDefinition : getTransitionPluginDefinitions()) {
                try (final InputStream inputStream = Files.newInputStream(transitionPluginDefinition)) {
                    final PluginDefinition pluginDefinition = YamlUtils.read(inputStream, PluginDefinition.class);
                    // The conf dir is the name of the file's immediate parent folder, so
                    // ".../transitions/abc/plugin.yaml" gives "abc".
                    final String confDir = transitionPluginDefinition.getParent().getFileName().toString();
                    pluginDefinition.setConfDir(confDir);
                    // A blank annotation defaults to the package name plus the conf dir. With
                    // "abc" that gives "com.wellerix.migration.cma.plugins.abc".
                    if (StringUtils.isBlank(pluginDefinition.getPluginAnnotation())) {
                        pluginDefinition.setPluginAnnotation(
                                String.join(".", "com.wellerix.migration.cma.plugins", confDir));
                    }
                    pluginDefinitions.add(pluginDefinition);
                }
            }
            return pluginDefinitions;
        } catch (IOException e) {
            throw new ApiException("An error occurred while loading the plugin definitions!", e);
        }
    }

    private List<Path> getTransitionPluginDefinitions() throws IOException {
        final StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(cmaHomeDir);
        final String transitionDir = pathVariableSubstitutor.replace(transitionProperties.getPath());
        // Matching uses StringUtils.equals, so the name must be identical, letter case included.
        final String pluginFileName = transitionProperties.getPlugin().getFileName();
        // The depth limit is Integer.MAX_VALUE, so nested plugin folders are found too.
        // Try-with-resources closes the walk stream and releases its directory handles.
        try (final Stream<Path> stream = Files.find(
                Path.of(transitionDir),
                Integer.MAX_VALUE,
                (filePath, basicFileAttributes) -> StringUtils.equals(filePath.getFileName().toString(), pluginFileName)
        )) {
            return stream.collect(Collectors.toList());
        } catch (NoSuchFileException e) {
            // Only a missing start directory is tolerated here: it is logged and treated as having
            // no plugins.
            LOGGER.error("An error occurred while loading the transition plugin definitions", e);
            return Collections.emptyList();
        }
    }
}
