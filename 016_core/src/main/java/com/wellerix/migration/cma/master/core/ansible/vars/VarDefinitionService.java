/*
 * Loads a YAML stream of vars definitions and returns the one whose currentVersion contains a
 * requested version. The file is looked up under a base directory first and, if absent there, as a
 * resource under a classpath prefix. Both paths get placeholder substitution built from the home
 * value. Read failures and a missing match both surface as VarDefinitionNotFoundException.
 */
package com.wellerix.migration.cma.master.core.ansible.vars;

import com.wellerix.migration.cma.master.commons.utils.PathUtils;
import com.wellerix.migration.cma.master.commons.utils.YamlUtils;
import com.wellerix.migration.cma.master.core.transitions.definitions.TransitionDefinitionService;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VarDefinitionService {

    private static final Logger LOGGER = LoggerFactory.getLogger(VarDefinitionService.class);

    private final String cmaHome;
    private final String basePath;
    private final String classpath;

    public VarDefinitionService(String cmaHome, final String basePath, final String classpath) {
        this.cmaHome = cmaHome;
        this.basePath = basePath;
        this.classpath = classpath;
    }

    /**
     * Picks the first matching document in file order, so when several match, only a warning is
     * logged and document order decides which wins.
     */
    public VarDefinitions getVarDefinition(final String varsDefinitionPath, final String currentVersion) {
        try {
            List<VarDefinitions> filteredVarDefinitions = read(varsDefinitionPath)
                    .stream()
                    .filter(varDefinition -> varDefinition.getCurrentVersion().contains(currentVersion))
                    .toList();

            if (filteredVarDefinitions.size() > 1) {
                LOGGER.warn("More than one var-definition is associated with version {}! ", currentVersion);
            }

            return filteredVarDefinitions.stream()
                    .findFirst()
                    .orElseThrow(() -> new VarDefinitionNotFoundException(currentVersion));
        } catch (IOException e) {
            // An IOException while opening or parsing is reported as not-found, keeping the cause.
            throw new VarDefinitionNotFoundException(currentVersion, e);
        }
    }

    private List<VarDefinitions> read(final String varsDefinitionPath) throws IOException {
        // try-with-resources closes the stream once every document has been parsed.
        try (final InputStream inputStream = getVarsDefinitionInputStream(varsDefinitionPath)) {
            return YamlUtils.readAll(inputStream, VarDefinitions.class);
        }
    }

    protected InputStream getVarsDefinitionInputStream(final String varsDefinitionPath) throws IOException {
        Path varsDefinitionFilePath = getVarsDefinitionFilePath(basePath, varsDefinitionPath);

        // Only existence is checked, so the file on disk takes priority over the bundled resource
        // whenever it exists.
        if (varsDefinitionFilePath.toFile().exists()) {
            LOGGER.info("Loading the vars definition from the {} file", varsDefinitionFilePath);
            return Files.newInputStream(varsDefinitionFilePath);
        } else {
            LOGGER.warn("Failed to load the vars definition from the {} file because the file does not exist!", varsDefinitionFilePath);
            LOGGER.info("Loading the transition definition from the classpath");

            // Fall back to the bundled resource under the classpath prefix
            varsDefinitionFilePath = getVarsDefinitionFilePath(classpath, varsDefinitionPath);
            // Loaded through the class loader of TransitionDefinitionService, and
            // getResourceAsStream returns null when the resource is absent.
            return TransitionDefinitionService.class.getClassLoader().getResourceAsStream(varsDefinitionFilePath.toString());
        }
    }

    private Path getVarsDefinitionFilePath(String path, String fileName) {
        // Joins directory and file name before substitution, so placeholders in either part are
        // replaced in one pass by the substitutor built from the home value.
        String varsDefinitionFilePath = Path.of(path, fileName).toString();

        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(this.cmaHome);
        return Path.of(pathVariableSubstitutor.replace(varsDefinitionFilePath));
    }

}
