package com.wellerix.migration.cma.core.ansible.vars;

import com.wellerix.migration.cma.commons.utils.PathUtils;
import com.wellerix.migration.cma.core.transitions.definitions.TransitionDefinitionService;
import com.wellerix.migration.cma.core.utils.YamlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The service that provides VarDefinitions based on the definition file.
 */
public class VarDefinitionService {

    private static final Logger LOGGER = LoggerFactory.getLogger(VarDefinitionService.class);

    private final String cmaHome;
    private final String basePath;
    private final String classpath;

    /**
     * Constructor of VarDefinitionService
     * 
     * @param cmaHome the CMA home dir
     * @param basePath the base path of the definition file
     * @param classpath the classpath of the definition file, which is used in case the file does not exist under the
     *                  base path
     */
    public VarDefinitionService(String cmaHome, String basePath, String classpath) {
        this.cmaHome = cmaHome;
        this.basePath = basePath;
        this.classpath = classpath;
    }

    /**
     * Gets the var-definition with the specified path and current version
     *
     * @param varsDefinitionPath the var-definition path
     * @param currentVersion     the current version
     * @return the VarDefinitions
     */
    public VarDefinitions getVarDefinition(String varsDefinitionPath, String currentVersion) {
        try {
            // Keeps every document whose current version contains the requested one. The file's
            // document order decides which match is returned.
            List<VarDefinitions> filteredVarDefinitions = read(varsDefinitionPath)
                .stream()
                .filter(varDefinition -> varDefinition.getCurrentVersion().contains(currentVersion))
                .toList();

            // Duplicate matches are only logged. The first matching document in file order is
            // returned.
            if (filteredVarDefinitions.size() > 1) {
                LOGGER.warn("More than one var-definition is associated with version {}! ", currentVersion);
            }

            // No match and a read failure both end as VarDefinitionNotFoundException. Only the
            // read failure carries a cause.
            return filteredVarDefinitions
                .stream()
                .findFirst()
                .orElseThrow(() -> new VarDefinitionNotFoundException(currentVersion));
        } catch (IOException e) {
            LOGGER.error("An error occurred while filtering the vars definition by currentVersion {}!", currentVersion
                , e);
            throw new VarDefinitionNotFoundException(currentVersion, e);
        }
    }

    /**
     * Reads the var-definitions from the specified vars-definition file
     *
     * @param varsDefinitionPath the vars-definition path
     * @return the list of var-definition
     * @throws IOException if an I/O error occurs
     */
    private List<VarDefinitions> read(String varsDefinitionPath) throws IOException {
        // The stream is closed once every document has been read, including when parsing throws.
        try (InputStream inputStream = getVarsDefinitionInputStream(varsDefinitionPath)) {
            return YamlUtils.readAll(inputStream, VarDefinitions.class);
        }
    }

    /**
     * Gets the input stream of the vars-definition file. If the vars-definition file exists in the base path, the
     * input stream will be from this file. Otherwise, we read the vars-definition from the classpath resource.
     *
     * @param varsDefinitionPath the vars-definition path
     * @return the input stream of the vars-definition file
     * @throws IOException if an I/O error occurs
     */
    protected InputStream getVarsDefinitionInputStream(String varsDefinitionPath) throws IOException {
        Path varsDefinitionFilePath = getVarsDefinitionFilePath(basePath, varsDefinitionPath);

        // A file under the base path always takes precedence. The classpath is consulted only when
        // that file is absent.
        if (varsDefinitionFilePath.toFile().exists()) {
            LOGGER.info("Loading the vars definition from the {} file", varsDefinitionFilePath);
            return Files.newInputStream(varsDefinitionFilePath);
        }

        LOGGER.warn("Failed to load the vars definition from the {} file because the file does not exist!",
            varsDefinitionFilePath);

        LOGGER.info("Loading the transition definition from the classpath");
        // The classpath name is built the same way as the file path, with variables substituted.
        // It is then resolved through the class loader of TransitionDefinitionService.
        varsDefinitionFilePath = getVarsDefinitionFilePath(classpath, varsDefinitionPath);
        return TransitionDefinitionService.class
                .getClassLoader()
                .getResourceAsStream(varsDefinitionFilePath.toString());
    }

    /**
     * Joins the given path and file name and substitutes the path variables
     *
     * @param path the base path
     * @param fileName      the file name
     * @return the vars-definition path
     */
    private Path getVarsDefinitionFilePath(String path, String fileName) {
        // Substitution runs after joining, so placeholders in either the base path or the file
        // name are replaced using cmaHome.
        String varsDefinitionFilePath = Path.of(path, fileName).toString();
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(cmaHome);
        return Path.of(pathVariableSubstitutor.replace(varsDefinitionFilePath));
    }
}
