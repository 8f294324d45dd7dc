package com.wellerix.migration.cma.core.tooltip;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.utils.PathUtils;
import com.wellerix.migration.cma.core.transitions.definitions.TransitionDefinitionService;
import com.wellerix.migration.cma.core.utils.YamlUtils;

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

    @Value("${AM2CM_ROOT}")
    private String am2cmRootDir;

    private final ApplicationProperties.TooltipProperties tooltipProperties;

    public TooltipDefinitionReader(ApplicationProperties applicationProperties) {
        this.tooltipProperties = applicationProperties.getTooltip();
    }

    /**
     * Any IOException from opening, reading or closing the stream is rethrown as an ApiException.
     * The try-with-resources closes the stream even when parsing fails.
     */
    public TooltipDefinitionView[] getTooltipsDefinitions() {
        try (var inputStream = getTooltipDefinition()) {
            return YamlUtils.read(inputStream, TooltipDefinitionView[].class);
        } catch (IOException e) {
            throw new ApiException("An error occurred while loading the tooltip definitions!", e);
        }
    }

    /**
     * This method retrieves a tooltip definition from a file or from the classpath if the file has not been found.
     *
     * @return An {@link InputStream} containing the tooltip definition.
     * @throws IOException If a problem occurs when reading data from the given {@link File}.
     */
    private InputStream getTooltipDefinition() throws IOException {
        // Replace the path variables
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(am2cmRootDir);
        // Path and file name are joined before substitution, so placeholders in either part are
        // resolved against am2cmRootDir.
        var tooltipDefinitionFullPath = pathVariableSubstitutor.replace(
                Path.of(tooltipProperties.getPath(), tooltipProperties.getFileName()));

        var tooltipDefinitionFile = new File(tooltipDefinitionFullPath);
        // A missing file on disk is not an error. The bundled classpath copy with the same file
        // name is read instead.
        if (!tooltipDefinitionFile.exists()) {
            LOGGER.warn("Failed to load the tooltip definition from the {} file because the file does not exist!",
                    tooltipDefinitionFullPath);

            LOGGER.info("Loading the tooltip definition from the classpath");
            // A classpath resource that is also absent fails as an IOException.
            InputStream resourceStream = TransitionDefinitionService.class.getClassLoader()
                    .getResourceAsStream(Path.of(
                            tooltipProperties.getClasspath(),
                            tooltipProperties.getFileName()).toString().replace(File.separatorChar, '/'));
            if (resourceStream == null) {
                throw new IOException("The tooltip definition was not found on the classpath!");
            }
            return resourceStream;
        }

        // The file on disk takes precedence over the classpath copy whenever it exists.
        LOGGER.info("Loading the tooltip definition from the {} file", tooltipDefinitionFullPath);
        return Files.newInputStream(tooltipDefinitionFile.toPath());
    }
}
