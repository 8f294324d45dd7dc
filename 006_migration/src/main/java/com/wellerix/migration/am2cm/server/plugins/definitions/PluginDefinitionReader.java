/*
 * Finds every plugin definition file under the configured transition directory and turns each one
 * into a PluginDefinition. The directory path comes from the transition properties, with path
 * variables resolved against the AM2CM_ROOT value. Files.find searches the whole tree for entries
 * whose name equals the configured plugin file name. Each match is parsed from YAML, given its
 * parent directory name as confDir, and given a default package when it has none. If the directory
 * does not exist the result is an empty list; other I/O errors are rethrown as ApiException.
 */
package com.wellerix.migration.am2cm.server.plugins.definitions;

import com.wellerix.migration.am2cm.server.ApplicationProperties;
import com.wellerix.migration.am2cm.server.utils.YamlUtils;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.utils.PathUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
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

    @Value("${AM2CM_ROOT}")
    private String am2cmRootDir;

    private final ApplicationProperties.TransitionProperties transitionProperties;

    /**
     * Keeps only the transition section of the application properties, which supplies both the
     * search path and the plugin file name.
     */
    public PluginDefinitionReader(ApplicationProperties applicationProperties) {
        this.transitionProperties = applicationProperties.getTransition();
    }

    /**
     * Reads the files from disk again on every call and returns a new list, in the order
     * Files.find visits them.
     */
    public List<PluginDefinition> getPluginDefinitions() {
        List<PluginDefinition> pluginDefinitions = new ArrayList<>();
        try {
            for (Path transitionPluginDefinition : getTransitionPluginDefinitions()) {
                try (InputStream inputStream = Files.newInputStream(transitionPluginDefinition)) {
                    PluginDefinition pluginDefinition = YamlUtils.read(inputStream, PluginDefinition.class);
                    String confDir = transitionPluginDefinition.getParent().getFileName().toString();
                    pluginDefinition.setConfDir(confDir);
                    // isBlank treats null, "" and whitespace-only values alike, so any of them
                    // triggers the default package.
                    if (StringUtils.isBlank(pluginDefinition.getPluginPackage())) {
                        pluginDefinition.setPluginPackage(String.join(
                                ".",
                                PluginDefinition.DEFAULT_PLUGIN_PACKAGE,
                                confDir
                        ));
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
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(am2cmRootDir);
        String transitionDir = pathVariableSubstitutor.replace(transitionProperties.getPath());
        String pluginFileName = transitionProperties.getPlugin().getFileName();
        // The depth of Integer.MAX_VALUE puts no limit on nesting, and the matcher compares the
        // exact, case-sensitive entry name, so a directory with that name would match as well.
        try (Stream<Path> stream = Files.find(
                Paths.get(transitionDir),
                Integer.MAX_VALUE,
                (filePath, basicFileAttributes) -> StringUtils.equals(filePath.getFileName().toString(), pluginFileName)
        )) {
            // Collecting inside try-with-resources closes the stream, which releases the directory
            // handles Files.find keeps open.
            return stream.collect(Collectors.toList());
        } catch (NoSuchFileException e) {
            LOGGER.error("An error occurred while loading the transition plugin definitions", e);
            return Collections.emptyList();
        }
    }

}
