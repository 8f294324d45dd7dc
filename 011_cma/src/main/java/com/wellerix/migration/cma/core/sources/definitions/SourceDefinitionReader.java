/*
 * Loads the sources definition YAML into a SourcesDefinition. It reads a file on disk when one
 * exists and otherwise falls back to a classpath resource. The disk path joins the configured
 * source path and file name, then has its path variables replaced using the AM2CM_ROOT value.
 * getSourcesDefinition opens the stream through getSourceDefinition, parses it with YamlUtils and
 * closes it with try-with-resources. Any IOException becomes an ApiException.
 */
package com.wellerix.migration.cma.core.sources.definitions;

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
public class SourceDefinitionReader {
    private static final Logger LOGGER = LoggerFactory.getLogger(SourceDefinitionReader.class);

    /**
     * Used only as input to the path variable substitutor when building the disk path.
     */
    @Value("${AM2CM_ROOT}")
    private String am2cmRootDir;
    private final ApplicationProperties.SourceProperties sourceProperties;

    public SourceDefinitionReader(ApplicationProperties applicationProperties) {
        this.sourceProperties = applicationProperties.getSource();
    }

    public SourcesDefinition getSourcesDefinition() {
        try (final InputStream inputStream = getSourceDefinition()) {
            return YamlUtils.read(inputStream, SourcesDefinition.class);
        } catch (IOException e) {
            throw new ApiException("An error occurred while loading the source definitions!", e);
        }
    }

    private InputStream getSourceDefinition() throws IOException {

        final StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(am2cmRootDir);
        // The joined Path is handed to the substitutor, which works on its string form, so
        // variables anywhere in path or file name get resolved.
        String sourceDefinitionFullPath = pathVariableSubstitutor.replace(Path.of(sourceProperties.getPath(), sourceProperties.getFileName()));

        File sourceDefinitionFile = new File(sourceDefinitionFullPath);
        // Only existence is checked; a file that exists but cannot be read makes newInputStream
        // throw IOException, which the caller wraps in ApiException.
        if (!sourceDefinitionFile.exists()) {
            LOGGER.warn("Failed to load the source definition from the {} file because the file does not exist!", sourceDefinitionFullPath);
            LOGGER.info("Loading the source definition from the classpath");
            // getResourceAsStream returns null when the resource is absent, and that null is
            // passed on to YamlUtils.read.
            return TransitionDefinitionService.class.getClassLoader().getResourceAsStream(Path.of(sourceProperties.getClasspath(), sourceProperties.getFileName()).toString());
        } else {
            LOGGER.info("Loading the source definition from the {} file", sourceDefinitionFullPath);
            return Files.newInputStream(sourceDefinitionFile.toPath());
        }
    }

}
