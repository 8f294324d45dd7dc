/*
 * Finds the vars definition entry whose version list includes a requested version.
 * getVarDefinition reads every entry from a YAML file and returns the first match. The file is
 * looked up first on disk under the configured transition path and, if it is not there, under the
 * classpath prefix. Both roots pass through a substitutor built from the injected AM2CM_ROOT
 * value. A missing match and a read failure both end as VarDefinitionNotFoundException.
 */
package com.wellerix.migration.am2cm.server.ansible.vars;

import com.wellerix.migration.am2cm.server.ApplicationProperties;
import com.wellerix.migration.am2cm.server.transitions.definitions.TransitionDefinitionService;
import com.wellerix.migration.am2cm.server.utils.YamlUtils;
import com.wellerix.migration.cma.commons.utils.PathUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class VarDefinitionService {
    private static final Logger LOGGER = LoggerFactory.getLogger(VarDefinitionService.class);
    private final ApplicationProperties.TransitionProperties transitionProperties;
    final ApplicationProperties.TransitionProperties.VarsDefinitionProperties varsDefinitionProperties;
    /**
     * Spring sets this field only after the constructor has run, so path resolution must not
     * happen during construction; the path substitutor depends on it.
     */
    @Value("${AM2CM_ROOT}")
    private String am2cmRootDir;

    public VarDefinitionService(ApplicationProperties applicationProperties) {
        transitionProperties = applicationProperties.getTransition();
        varsDefinitionProperties = transitionProperties.getVarsDefinition();
    }

    public VarDefinitions getVarDefinition(String varsDefinitionPath, String currentVersion) {
        try {
            // Matching is exact equality against list elements: an entry listing ["7.1", "7.2"]
            // matches "7.2" but not "7".
            List<VarDefinitions> filteredVarDefinitions = read(varsDefinitionPath).stream()
                    .filter(varDefinition -> varDefinition.getCurrentVersion().contains(currentVersion))
                    .collect(Collectors.toList());
            // Duplicate matches are tolerated: only a warning is logged, and the first entry in
            // file order is returned below.
            if (filteredVarDefinitions.size() > 1) {
                LOGGER.warn("More than one var-definition is associated with version {}! ", currentVersion);
            }
            return filteredVarDefinitions.stream()
                    .findFirst()
                    .orElseThrow(() -> new VarDefinitionNotFoundException(currentVersion));
        } catch (IOException e) {
            LOGGER.error("An error occurred while filtering the vars definition by currentVersion {}!", currentVersion,
                    e);
            // The checked IOException becomes the same exception type used for a missing match,
            // keeping the cause, so callers handle a single case.
            throw new VarDefinitionNotFoundException(currentVersion, e);
        }
    }

    private List<VarDefinitions> read(String varsDefinitionPath) throws IOException {
        // try-with-resources closes the stream after parsing, whether it came from disk or from
        // the classpath.
        try (InputStream inputStream = getVarsDefinitionInputStream(varsDefinitionPath)) {
            return YamlUtils.readAll(inputStream, VarDefinitions.class);
        }
    }

    private InputStream getVarsDefinitionInputStream(String varsDefinitionPath) throws IOException {
        Path varsDefinitionFilePath = getVarsDefinitionFilePath(transitionProperties.getPath(), varsDefinitionPath);
        // A file on disk shadows a classpath resource with the same name.
        if (varsDefinitionFilePath.toFile().exists()) {
            LOGGER.info("Loading the vars definition from the {} file", varsDefinitionFilePath);
            return Files.newInputStream(varsDefinitionFilePath);
        }
        LOGGER.warn("Failed to load the vars definition from the {} file because the file does not exist!",
                varsDefinitionFilePath);
        LOGGER.info("Loading the transition definition from the classpath");
        // The classpath lookup keeps the same file name under a different root;
        // getResourceAsStream returns null when no such resource exists.
        varsDefinitionFilePath = getVarsDefinitionFilePath(transitionProperties.getClasspath(), varsDefinitionPath);
        return TransitionDefinitionService.class.getClassLoader()
                .getResourceAsStream(varsDefinitionFilePath.toString());
    }

    private Path getVarsDefinitionFilePath(String path, String fileName) {
        // Joining before substitution lets placeholders in either the root or the file name be
        // resolved.
        String varsDefinitionFilePath = Paths.get(path, fileName).toString();
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(am2cmRootDir);
        return Paths.get(pathVariableSubstitutor.replace(varsDefinitionFilePath));
    }
}
