/*
 * Loads the targets definition YAML and maps it to a TargetsDefinition. The file location comes
 * from the target properties, with path variables resolved against the AM2CM_ROOT value. If no
 * file exists there, the same file name is looked up under the configured classpath directory
 * instead. An IOException caught while loading is rethrown as an ApiException.
 */
package com.wellerix.migration.cma.core.targets.definitions;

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
import org.springframework.stereotype.Service;

@Service
public class TargetDefinitionReader {

    private static final Logger LOGGER = LoggerFactory.getLogger(TargetDefinitionReader.class);

    private final ApplicationProperties.TargetProperties targetProperties;

    /**
     * Injected from the AM2CM_ROOT property or environment variable after construction; with no
     * default given, startup fails if it cannot be resolved.
     */
    @Value("${AM2CM_ROOT}")
    private String cmaRootDir;

    public TargetDefinitionReader(ApplicationProperties applicationProperties) {
        this.targetProperties = applicationProperties.getTarget();
    }

    public TargetsDefinition getTargetsDefinition() {
        // try-with-resources closes the stream after parsing, and a null stream from a missing
        // classpath resource is skipped on close.
        try (InputStream inputStream = getTargetDefinition()) {
            return YamlUtils.read(inputStream, TargetsDefinition.class);
        } catch (IOException e) {
            throw new ApiException("An error occurred while loading the target definitions!", e);
        }
    }

    private InputStream getTargetDefinition() throws IOException {
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(cmaRootDir);

        // Path.of joins the configured directory and file name first, and replace then receives
        // the joined path's string form, so placeholders in either part are expanded together.
        String targetDefinitionFullPath = pathVariableSubstitutor.replace(Path.of(targetProperties.getPath(),
                targetProperties.getFileName()));

        File targetDefinitionFile = new File(targetDefinitionFullPath);
        // Only existence is checked. A path that exists but cannot be opened as a file fails in
        // Files.newInputStream with an IOException, which becomes an ApiException.
        if (!targetDefinitionFile.exists()) {
            LOGGER.warn("Failed to load the target definition from the {} file because the file does not exist!",
                    targetDefinitionFullPath);
            LOGGER.info("Loading the target definition from the classpath");

            // getResourceAsStream returns null when the resource is absent, so the caller then
            // receives a null stream rather than an exception.
            return TransitionDefinitionService.class.getClassLoader().getResourceAsStream(
                    Path.of(targetProperties.getClasspath(), targetProperties.getFileName()).toString());
        } else {
            LOGGER.info("Loading the target definition from the {} file", targetDefinitionFullPath);
            return Files.newInputStream(targetDefinitionFile.toPath());
        }
    }

}
