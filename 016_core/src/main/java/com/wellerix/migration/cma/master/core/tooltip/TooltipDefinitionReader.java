/*
 * Loads the tooltip definitions as an array of views from YAML. getTooltipsDefinitions opens a
 * stream through getTooltipDefinition and parses it with YamlUtils. getTooltipDefinition prefers a
 * file at the configured path, resolved with the cma.home value, and otherwise uses a classpath
 * resource with the same file name. The stream is closed after parsing, and any IOException,
 * including a missing classpath resource, surfaces as an ApiException.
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

    /**
     * Spring fills this field from the cma.home property after the constructor runs, so it is
     * first read in getTooltipDefinition.
     */
    @Value("${cma.home}")
    private String cmaHomeDir;
    private final ApplicationProperties.TooltipProperties tooltipProperties;

    public TooltipDefinitionReader(ApplicationProperties applicationProperties) {
        this.tooltipProperties = applicationProperties.getTooltip();
    }

    public TooltipDefinitionView[] getTooltipsDefinitions() {
        // The resource is closed on every exit, and an IOException thrown while opening it is also
        // handled by the catch below.
        try(InputStream inputStream = getTooltipDefinition()) {
            return YamlUtils.read(inputStream, TooltipDefinitionView[].class);
        } catch (IOException e) {
            throw new ApiException("An error occurred while loading the tooltip definitions!", e);
        }
    }

    private InputStream getTooltipDefinition() throws IOException {
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(cmaHomeDir);
        // Joins the configured directory and file name, then replaces path variables in the joined
        // string with the substitutor built from cma.home.
        String tooltipDefinitionFullPath = pathVariableSubstitutor.replace(Path.of(this.tooltipProperties.getPath(), this.tooltipProperties.getFileName()));
        File tooltipDefinitionFile = new File(tooltipDefinitionFullPath);
        if (!tooltipDefinitionFile.exists()) {
            LOGGER.warn("Failed to load the tooltip definition from the {} file because the file does not exist!", tooltipDefinitionFullPath);
            LOGGER.info("Loading the tooltip definition from the classpath");
            // Class loader resource names always use '/', so platform separators from Path.of are
            // rewritten, e.g. a\b.yaml becomes a/b.yaml on Windows.
            InputStream resourceStream = TransitionDefinitionService.class.getClassLoader().getResourceAsStream(Path.of(this.tooltipProperties.getClasspath(), this.tooltipProperties.getFileName()).toString().replace(File.separatorChar, '/'));
            if (resourceStream == null) {
                throw new IOException("The tooltip definition was not found on the classpath!");
            }
            return resourceStream;
        }

        LOGGER.info("Loading the tooltip definition from the {} file", tooltipDefinitionFullPath);
        return Files.newInputStream(tooltipDefinitionFile.toPath());
    }
}
