/*
 * Loads transition section definitions from YAML files. getTransitionSectionDefinitions resolves
 * each map value against the plugin directory, reads every document in that file and tags each
 * definition with the map key as its section id. Each file is looked for first on disk, under the
 * configured transition path after variable substitution, and otherwise under the configured
 * classpath prefix. Read failures surface as ApiException.
 */
package com.wellerix.migration.cma.core.transitions.sections;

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
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class TransitionSectionDefinitionReader {

    private static final Logger LOGGER = LoggerFactory.getLogger(TransitionSectionDefinitionReader.class);

    /**
     * Passed to PathUtils to build the substitutor that resolves path variables in the disk
     * location.
     */
    @Value("${AM2CM_ROOT}")
    private String am2cmRootDir;

    private final ApplicationProperties.TransitionProperties transitionProperties;

    public TransitionSectionDefinitionReader(ApplicationProperties applicationProperties) {
        this.transitionProperties = applicationProperties.getTransition();
    }

    /**
     * For example, key "prepare" with value "s/prep.yaml" and plugin dir "p" reads p/s/prep.yaml
     * and sets sectionId "prepare" on every definition in it. distinct applies only within one
     * file, comparing with Lombok equals after the id is set, so equal definitions under different
     * keys are all kept.
     */
    public List<TransitionSectionDefinition> getTransitionSectionDefinitions(String pluginDir, Map<String, String> sectionPaths) {
        return sectionPaths.entrySet().stream()
                .map(entry -> new ImmutablePair<>(entry.getKey(), Path.of(pluginDir, entry.getValue())))
                .map(entry -> readSectionDefinition(entry.getValue().toString()).stream()
                        .peek(transitionSectionDefinition -> transitionSectionDefinition.setSectionId(entry.getKey())))
                .flatMap(Stream::distinct)
                .collect(Collectors.toList());
    }

    private List<TransitionSectionDefinition> readSectionDefinition(String sectionDefinitionFilePath) {

        // The try-with-resources block closes the stream whether it came from disk or the
        // classpath. Any IOException, including the not-found case, is wrapped in ApiException
        // carrying the relative path.
        try (InputStream inputStream = getTransitionSectionDefinitionInputStream(sectionDefinitionFilePath)) {
            return YamlUtils.readAll(inputStream, TransitionSectionDefinition.class);
        } catch (IOException e) {
            throw new ApiException("An error occurred while reading the %s transition definition file!"
                    .formatted(sectionDefinitionFilePath), e);
        }
    }

    private InputStream getTransitionSectionDefinitionInputStream(String transitionDefinitionFilePath)
            throws IOException {

        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(am2cmRootDir);
        // The configured path and the relative path are joined first and then substituted, so
        // placeholders in either part are resolved.
        String transitionDefinitionFileFullPath = pathVariableSubstitutor.replace(
                Path.of(transitionProperties.getPath(), transitionDefinitionFilePath).toString()
        );

        File transitionDefinitionFile = new File(transitionDefinitionFileFullPath);

        if (!transitionDefinitionFile.exists()) {
            LOGGER.warn("Failed to load the transition definition from the {} file because the file does not exist!",
                    transitionDefinitionFileFullPath);
            LOGGER.info("Loading the transition definition from the classpath");
            InputStream classpathStream = TransitionDefinitionService.class.getClassLoader().getResourceAsStream(
                    Path.of(this.transitionProperties.getClasspath(), transitionDefinitionFilePath).toString()
            );
            // getResourceAsStream returns null for a missing resource. This is turned into an
            // IOException that names both places searched.
            if (classpathStream == null) {
                throw new IOException("The %s transition definition file was found neither at %s nor on the classpath!"
                        .formatted(transitionDefinitionFilePath, transitionDefinitionFileFullPath));
            }
            return classpathStream;
        }

        LOGGER.info("Loading the transition definition from the {} file", transitionDefinitionFileFullPath);
        return Files.newInputStream(transitionDefinitionFile.toPath());
    }
}
