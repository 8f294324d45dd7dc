/*
 * Finds every file, at any depth under the transition directory, whose name equals the configured
 * plugin file name. It parses each one as YAML into a PluginDefinition, then fills confDir and a
 * default plugin package. The directory comes from the transition properties, after path variables
 * are substituted relative to AM2CM_ROOT. A missing directory yields an empty list, while other
 * I/O failures become ApiException and stop the whole load.
 */
package com.wellerix.migration.cma.core.plugins.definitions;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.utils.PathUtils;
import com.wellerix.migration.cma.core.utils.YamlUtils;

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
     * Injected from the AM2CM_ROOT property and used as the root for substituting path variables
     * into the configured transition path.
     */
    @Value("${AM2CM_ROOT}")
    private String am2cmRootDir;

    private final ApplicationProperties.TransitionProperties transitionProperties;

    public PluginDefinitionReader(ApplicationProperties applicationProperties) {
        transitionProperties = applicationProperties.getTransition();
    }

    public List<PluginDefinition> getPluginDefinitions() {
        List<PluginDefinition> pluginDefinitions = new ArrayList<>();

        try {

            // Definitions are added in the order Files.find returns the files, and no sorting is
            // applied.
            for (Path transitionPluginDefinition : getTransitionPluginDefinitions()) {
                try (InputStream inputStream = Files.newInputStream(transitionPluginDefinition)) {
                    PluginDefinition pluginDefinition = YamlUtils.read(inputStream, PluginDefinition.class);

                    // Only the name of the parent directory is kept. For example,
                    // ".../transitions/foo/plugin.yaml" gives "foo".
                    String confDir = transitionPluginDefinition.getParent().getFileName().toString();
                    pluginDefinition.setConfDir(confDir);

                    // Set the default value if it is not specified in the plugin definition
                    if (StringUtils.isBlank(pluginDefinition.getPluginPackage())) {
                        // For example, confDir "foo" gives
                        // "com.wellerix.migration.cma.plugins.foo". PluginDetailsProviderImpl
                        // matches class names against this value.
                        pluginDefinition.setPluginPackage(
                                String.join(".", PluginDefinition.DEFAULT_PLUGIN_PACKAGE, confDir));
                    }

                    pluginDefinitions.add(pluginDefinition);
                }
            }
        } catch (IOException e) {
            // Any IOException from opening, reading or searching is wrapped here, so the caller
            // never receives a partial list.
            throw new ApiException("An error occurred while loading the plugin definitions!", e);
        }

        return pluginDefinitions;
    }

    private List<Path> getTransitionPluginDefinitions() throws IOException {
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(am2cmRootDir);
        String transitionDir = pathVariableSubstitutor.replace(transitionProperties.getPath());
        String pluginFileName = transitionProperties.getPlugin().getFileName();

        // A depth of Integer.MAX_VALUE searches all nested directories. The predicate compares
        // only the file name, so a matching file in any subdirectory is included.
        try (Stream<Path> stream =
                     Files.find(Path.of(transitionDir), Integer.MAX_VALUE, (filePath, basicFileAttributes) ->
                             StringUtils.equals(filePath.getFileName().toString(), pluginFileName))) {
            return stream.collect(Collectors.toList());
        } catch (NoSuchFileException e) {
            LOGGER.error("An error occurred while loading the transition plugin definitions", e);
        }

        return Collections.emptyList();
    }
}
