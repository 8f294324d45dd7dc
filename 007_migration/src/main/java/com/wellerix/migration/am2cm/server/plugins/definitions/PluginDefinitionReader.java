/*
 * Finds every plugin definition file under the configured transition directory and parses each one
 * as YAML into a PluginDefinition. getTransitionPluginDefinitions resolves the directory by
 * substituting path variables against the AM2CM_ROOT value. It then walks the directory to any
 * depth for files named exactly as the configured plugin file name. getPluginDefinitions reads
 * each match and fills in confDir, and a missing plugin package, from the name of the file's
 * parent directory.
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

    /**
     * The placeholder has no default, so the bean cannot be created when AM2CM_ROOT is not
     * resolvable.
     */
    @Value("${AM2CM_ROOT}")
    private String am2cmRootDir;

    private final ApplicationProperties.TransitionProperties transitionProperties;

    public PluginDefinitionReader(ApplicationProperties applicationProperties) {
        this.transitionProperties = applicationProperties.getTransition();
    }

    public List<PluginDefinition> getPluginDefinitions() {

        List<PluginDefinition> pluginDefinitions = new ArrayList<>();

        try {
            for (Path transitionPluginDefinition : getTransitionPluginDefinitions()) {

                // try-with-resources closes each file before the next one is opened, even when
                // parsing throws.
                try (final InputStream inputStream = Files.newInputStream(transitionPluginDefinition)) {

                    final PluginDefinition pluginDefinition = YamlUtils.read(inputStream, PluginDefinition.class);

                    // Example: a file at .../transitions/foo/<plugin file name> gives confDir
                    // "foo". This overwrites any confDir set in the YAML.
                    final String confDir = transitionPluginDefinition.getParent().getFileName().toString();

                    pluginDefinition.setConfDir(confDir);
                    if (StringUtils.isBlank(pluginDefinition.getPluginPackage())) {
                        // Default package derived from the directory: "foo" gives
                        // "com.wellerix.migration.cma.plugins.foo".
                        pluginDefinition.setPluginPackage(String.join(".","com.wellerix.migration.cma.plugins", confDir));
                    }

                    pluginDefinitions.add(pluginDefinition);
                }
            }
            return pluginDefinitions;
        } catch (IOException e) {
            // An IOException from the search or from opening any file aborts the whole load,
            // wrapped in the unchecked ApiException. Definitions read before it are discarded.
            throw new ApiException("An error occurred while loading the plugin definitions!", e);
        }
    }

    private List<Path> getTransitionPluginDefinitions() throws IOException {

        final StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(am2cmRootDir);

        final String transitionDir = pathVariableSubstitutor.replace(transitionProperties.getPath());
        final String pluginFileName = transitionProperties.getPlugin().getFileName();

        // A depth of Integer.MAX_VALUE searches every nested subdirectory. Matching compares only
        // the bare file name, case-sensitively.
        try (Stream<Path> stream = Files.find(Paths.get(transitionDir), Integer.MAX_VALUE,
                (filePath, basicFileAttributes) ->
                        StringUtils.equals(filePath.getFileName().toString(), pluginFileName))) {
            // Results come in directory-walk order, so the order in which plugins are loaded
            // follows the file system.
            return stream.collect(Collectors.toList());
        } catch (NoSuchFileException e) {
            // Files.find throws NoSuchFileException when the transition directory is missing. That
            // case is logged and treated as no plugins, while other IOExceptions propagate to
            // getPluginDefinitions.
            LOGGER.error("An error occurred while loading the transition plugin definitions", e);
        }

        return Collections.emptyList();
    }
}
