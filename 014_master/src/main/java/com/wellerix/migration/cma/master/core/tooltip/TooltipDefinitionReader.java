/*
 * Loads the array of tooltip definitions from a YAML file. The file path is built from a
 * configured directory and file name, with path variables expanded against the CMA home directory.
 * When no file exists there, the same file name is read from a configured classpath folder
 * instead. An IOException while opening or parsing becomes an ApiException.
 */
package com.wellerix.migration.cma.master.core.tooltip;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;
import com.wellerix.migration.cma.master.commons.utils.YamlUtils;
import com.wellerix.migration.cma.master.core.transitions.definitions.TransitionDefinitionService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class TooltipDefinitionReader {
    private static final Logger LOGGER = LoggerFactory.getLogger(TooltipDefinitionReader.class);

    @Value("${cma.home}")
    private String cmaHomeDir;

    private final ApplicationProperties.TooltipProperties tooltipProperties;

    /**
     * Only the tooltip section of the application properties is kept; the path, file name and
     * classpath folder all come from it.
     */
    public TooltipDefinitionReader(final ApplicationProperties applicationProperties) {
        this.tooltipProperties = applicationProperties.getTooltip();
    }

    public TooltipDefinitionView[] getTooltipsDefinitions() {
        // try-with-resources closes the stream from either source once YamlUtils has read it.
        try (final InputStream inputStream = getTooltipDefinition()) {
            return YamlUtils.read(inputStream, TooltipDefinitionView[].class);
        } catch (IOException e) {
            throw new ApiException("An error occurred while loading the tooltip definitions!", e);
        }
    }

    private InputStream getTooltipDefinition() throws IOException {
        final StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(cmaHomeDir);
        // Path.of joins directory and file name before substitution, so variables in either part
        // are expanded.
        final String tooltipDefinitionFullPath = pathVariableSubstitutor.replace(Path.of(tooltipProperties.getPath(), tooltipProperties.getFileName()));
        final File tooltipDefinitionFile = new File(tooltipDefinitionFullPath);

        // Only existence is checked here; a file that exists but cannot be opened fails in
        // Files.newInputStream and becomes the ApiException above.
        if (!tooltipDefinitionFile.exists()) {
            LOGGER.warn("Failed to load the tooltip definition from the {} file because the file does not exist!", tooltipDefinitionFullPath);
            LOGGER.info("Loading the tooltip definition from the classpath");
            // getResourceAsStream returns null when the resource is absent, and that null is
            // passed back unchanged.
            return TransitionDefinitionService.class.getClassLoader()
                    .getResourceAsStream(Path.of(tooltipProperties.getClasspath(), tooltipProperties.getFileName()).toString());
        }

        LOGGER.info("Loading the tooltip definition from the {} file", tooltipDefinitionFullPath);
        return Files.newInputStream(tooltipDefinitionFile.toPath());
    }
}
