/*
 * Loads every plugin definition under the configured transitions directory. The configured path
 * has its variables resolved against cma.home and is searched at any depth for files named exactly
 * as the configured plugin file. Each match is parsed from YAML into a PluginDefinition, and the
 * reader then fills in confDir and, when blank, the plugin annotation. A missing directory yields
 * an empty list, while any other I/O failure aborts the whole load with an ApiException.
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
     * Base directory used to resolve path variables in the configured transition path; it is
     * field-injected after construction, so it is only read inside the methods.
     */
    @Value("${cma.home}")
    private String cmaHomeDir;

    private final ApplicationProperties.TransitionProperties transitionProperties;

    public PluginDefinitionReader(ApplicationProperties applicationProperties) {
        // Only the transition section is kept; the path and plugin file name are read from it on
        // each call.
        this.transitionProperties = applicationProperties.getTransition();
    }

    public List<PluginDefinition> getPluginDefinitions() {
        List<PluginDefinition> pluginDefinitions = new ArrayList<>();
        try {
            for (Path transitionPluginDefinition : getTransitionPluginDefinitions()) {
                try (InputStream inputStream = Files.newInputStream(transitionPluginDefinition)) {
                    PluginDefinition pluginDefinition = YamlUtils.read(inputStream, PluginDefinition.class);
                    // Taken from the file's location, e.g.
                    // <transitions>/hive-hms-23-to-hive-hms-11/<plugin file> gives
                    // hive-hms-23-to-hive-hms-11.
                    String confDir = transitionPluginDefinition.getParent().getFileName().toString();
                    pluginDefinition.setConfDir(confDir);
                    // Null, empty or whitespace-only counts as absent, so such a plugin in
                    // hive-hms-23-to-hive-hms-11 gets DEFAULT_PLUGIN_PACKAGE +
                    // ".hive-hms-23-to-hive-hms-11".
                    if (StringUtils.isBlank(pluginDefinition.getPluginAnnotation())) {
                        pluginDefinition.setPluginAnnotation(String.join(".", PluginDefinition.DEFAULT_PLUGIN_PACKAGE, confDir));
                    }
                    pluginDefinitions.add(pluginDefinition);
                }
            }
        } catch (IOException e) {
            // One unreadable file fails the whole call; no partial list is returned.
            throw new ApiException("An error occurred while loading the plugin definitions!", e);
        }
        return pluginDefinitions;
    }

    private List<Path> getTransitionPluginDefinitions() throws IOException {
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(cmaHomeDir);
        String transitionDir = pathVariableSubstitutor.replace(transitionProperties.getPath());
        String pluginFileName = transitionProperties.getPlugin().getFileName();
        // Files in nested subdirectories are found too; the list keeps the walk's order, and
        // closing the stream releases the directory handles.
        try (Stream<Path> stream = Files.find(Path.of(transitionDir), Integer.MAX_VALUE,
                (filePath, basicFileAttributes) ->
                        StringUtils.equals(filePath.getFileName().toString(), pluginFileName))) {
            return stream.collect(Collectors.toList());
        } catch (NoSuchFileException e) {
            LOGGER.error("An error occurred while loading the transition plugin definitions", e);
            return Collections.emptyList();
        }
    }

}
