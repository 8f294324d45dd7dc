/*
 * Loads a multi-document YAML file of InventoryDefinitions and returns the first one whose
 * currentVersion list contains the requested version. The file is looked up on the file system
 * under the configured transition path, and on the classpath under the configured classpath prefix
 * only if that file does not exist. In both cases the joined path has its variables replaced using
 * the AM2CM_ROOT value. Any IOException during lookup or parsing surfaces as
 * InventoryDefinitionNotFoundException, the same exception as for a version with no match.
 */
package com.wellerix.migration.am2cm.server.ansible.inventory;

import com.wellerix.migration.am2cm.server.ApplicationProperties;
import com.wellerix.migration.cma.commons.utils.PathUtils;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.fasterxml.jackson.dataformat.yaml.YAMLParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * This class reads the inventory definition from a given file and returns the {@link InventoryDefinition}s.
 * 
 * 
 */
@Service
public class InventoryDefinitionService {

    private static final Logger LOGGER = LoggerFactory.getLogger(InventoryDefinitionService.class);

    private final ApplicationProperties.TransitionProperties transitionProperties;

    @Value("${AM2CM_ROOT}")
    private String am2cmRootDir;

    public InventoryDefinitionService(ApplicationProperties applicationProperties) {
        this.transitionProperties = applicationProperties.getTransition();
    }

    /**
     * Matching follows document order and the first hit wins. For example, with definitions whose
     * versions are [7.1] and [7.1, 7.2], asking for 7.2 returns the second and asking for 7.1
     * returns the first.
     */
    public InventoryDefinition getInventoryDefinition(String inventoryDefinitionPath, String currentVersion) {
        try {
            return read(inventoryDefinitionPath).stream()                
                    .filter(inventoryDefinition -> inventoryDefinition.getCurrentVersion().contains(currentVersion))
                    .findFirst()
                    .orElseThrow(() -> new InventoryDefinitionNotFoundException(currentVersion));
        } catch (IOException e) {
            LOGGER.error("An error occurred while filtering the transitions by currentVersion {}!", currentVersion);
            // A file missing from both locations or unparsable YAML ends here, so callers see a
            // not-found result, and only the error log tells it apart from an unmatched version.
            throw new InventoryDefinitionNotFoundException(currentVersion);
        }
    }

    private List<InventoryDefinition> read(String inventoryDefinitionPath) throws IOException {
        // try-with-resources closes the stream whether it came from the file system or the
        // classpath.
        try (InputStream inputStream = getInventoryDefinitionInputStream(inventoryDefinitionPath)) {
            final YAMLFactory yaml = new YAMLFactory();
            final YAMLParser parser = yaml.createParser(inputStream);
            ObjectMapper om = new ObjectMapper(new YAMLFactory());

            // readValues yields one InventoryDefinition per YAML document (documents separated by
            // ---), and readAll collects them in file order.
            return om.readValues(parser, InventoryDefinition.class).readAll();
        }
    }

    private InputStream getInventoryDefinitionInputStream(String inventoryDefinitionPath) throws IOException {
        // First, let's try to load the inventory definition from the file system.
        Path inventoryDefinitionFilePath = getInventoryDefinitionFilePath(transitionProperties.getPath(), inventoryDefinitionPath);

        if (inventoryDefinitionFilePath.toFile().exists()) {
            LOGGER.info("Loading the inventory definition from the {} file", inventoryDefinitionFilePath);
            return Files.newInputStream(inventoryDefinitionFilePath);
        }

        LOGGER.warn("Failed to load the inventory definition from the {} file because the file does not exist!", inventoryDefinitionFilePath);
        LOGGER.info("Loading the inventory definition from the classpath");
        // Else let's try to load it from the classpath.
        inventoryDefinitionFilePath = getInventoryDefinitionFilePath(transitionProperties.getClasspath(), inventoryDefinitionPath);
        // getResourceAsStream takes a name relative to the classpath root and returns null when
        // the resource is absent, which is why null is checked below.
        InputStream inputStream = InventoryDefinitionService.class.getClassLoader().getResourceAsStream(inventoryDefinitionFilePath.toString());
        if (inputStream == null) {
            throw new IOException("Inventory definition not found on the classpath: " + inventoryDefinitionFilePath);
        }
        return inputStream;
    }

    /**
     * Variables are replaced after joining, so a placeholder in either the configured directory or
     * the file name is resolved. The substitutor is rebuilt from am2cmRootDir on every call.
     */
    private Path getInventoryDefinitionFilePath(String path, String fileName) {
        String inventoryDefinitionFilePath = Paths.get(path, fileName).toString();
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(am2cmRootDir);
        return Paths.get(pathVariableSubstitutor.replace(inventoryDefinitionFilePath));
    }
}
