/*
 * Loads the section definitions of transitions from YAML files, each section named by a key and
 * located by a path relative to a plugin directory. A file is first looked for on disk under the
 * configured transition path, with path variables substituted using the AM2CM_ROOT value. If it is
 * not there, it is looked for on the classpath under the configured classpath prefix. Any read
 * failure surfaces as an ApiException naming the file.
 */
package com.wellerix.migration.am2cm.server.transitions.sections;

import com.wellerix.migration.am2cm.server.ApplicationProperties;
import com.wellerix.migration.am2cm.server.transitions.definitions.TransitionDefinitionService;
import com.wellerix.migration.am2cm.server.utils.YamlUtils;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.utils.PathUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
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
     * Root directory used to resolve path variables in the configured transition path.
     */
    @Value("${AM2CM_ROOT}")
    private String am2cmRootDir;
    private final ApplicationProperties.TransitionProperties transitionProperties;

    public TransitionSectionDefinitionReader(ApplicationProperties applicationProperties) {
        this.transitionProperties = applicationProperties.getTransition();
    }

    public List<TransitionSectionDefinition> getTransitionSectionDefinitions(String pluginDir, Map<String, String> sectionPaths) {

        // Each map entry yields the definitions from one file, each tagged with the entry key as
        // its section id. For example, pluginDir "p" and entry {"a": "s.yml"} read p/s.yml and set
        // section id "a" on every definition found. Results follow the map's iteration order.
        return sectionPaths
                .entrySet()
                .stream()
                .map(entry -> new ImmutablePair<>(entry.getKey(), Paths.get(pluginDir, entry.getValue())))
                .map(entry -> readSectionDefinition(entry.getValue().toString())
                        .stream()
                        .peek(ts -> ts.setSectionId(entry.getKey())))
                .flatMap(Stream::distinct) // drops duplicate definitions within a section
                .collect(Collectors.toList());
    }

    /**
     *
     * @param sectionDefinitionFilePath path of the section definition YAML file
     * @return the section definitions read from the file
     */

    private List<TransitionSectionDefinition> readSectionDefinition(String sectionDefinitionFilePath) {
        // try-with-resources closes the stream, whether it came from disk or the classpath, once
        // parsing ends or fails.
        try (InputStream inputStream = getTransitionSectionDefinitionInputStream(sectionDefinitionFilePath)) {
            return YamlUtils.readAll(inputStream, TransitionSectionDefinition.class);
        } catch (IOException e) {
            // Wraps both missing files and parse errors, so callers only need to handle
            // ApiException.
            throw new ApiException(String.format("An error occurred while reading the %s transition definition file!", sectionDefinitionFilePath), e);
        }
    }

    private InputStream getTransitionSectionDefinitionInputStream(String transitionDefinitionFilePath) throws IOException {
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(am2cmRootDir);
        // The configured path and the relative path are joined first and substituted afterwards,
        // so placeholders in either part are resolved.
        String transitionDefinitionFileFullPath = pathVariableSubstitutor.replace(Paths.get(transitionProperties.getPath(), transitionDefinitionFilePath).toString());
        File transitionDefinitionFile = new File(transitionDefinitionFileFullPath);

        // A missing file on disk is only logged. An IOException is thrown only when the classpath
        // lookup also finds nothing, and readSectionDefinition turns it into an ApiException.
        if (!transitionDefinitionFile.exists()) {

            LOGGER.warn("Failed to load the transition definition from the {} file because the file does not exist!", transitionDefinitionFileFullPath);
            LOGGER.info("Loading the transition definition from the classpath");

            String classpathLocation = Paths.get(transitionProperties.getClasspath(), transitionDefinitionFilePath).toString();
            // getResourceAsStream returns null when no resource exists at that location, which the
            // check below turns into an error naming all the places searched.
            InputStream classpathStream = TransitionDefinitionService.class.getClassLoader().getResourceAsStream(classpathLocation);
            if (classpathStream == null) {
                throw new IOException(String.format("The %s transition definition file was found neither at %s nor on the classpath at %s!",
                        transitionDefinitionFilePath, transitionDefinitionFileFullPath, classpathLocation));
            }
            return classpathStream;
        } else {

            LOGGER.info("Loading the transition definition from the {} file", transitionDefinitionFileFullPath);

            return Files.newInputStream(transitionDefinitionFile.toPath());
        }
    }
}
