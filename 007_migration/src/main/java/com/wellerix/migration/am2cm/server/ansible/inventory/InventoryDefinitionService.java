/*
 * Loads the inventory definition for a given current version from a YAML file that may hold
 * several definitions as separate documents. The file is looked up first on disk under the
 * transition path and, if absent, as a resource under the transition classpath; each candidate
 * path joins the base with the requested name and then has path variables substituted using the
 * root directory. The first definition whose version list contains the requested version is
 * returned; a read failure or no match ends in InventoryDefinitionNotFoundException.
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

@Service
public class InventoryDefinitionService {

    private static final Logger LOGGER = LoggerFactory.getLogger(InventoryDefinitionService.class);

    private final ApplicationProperties.TransitionProperties transitionProperties;

    /**
     * Injected into the field after the constructor runs, so it is read only when a path is built,
     * never in the constructor.
     */
    @Value("${AM2CM_ROOT}")
    private String am2cmRootDir;

    public InventoryDefinitionService(ApplicationProperties applicationProperties) {
        this.transitionProperties = applicationProperties.getTransition();
    }

    public InventoryDefinition getInventoryDefinition(String inventoryDefinitionPath, String currentVersion) {
        try {
            // The first match in file order wins: with documents listing [a, b] and then [b, c],
            // version b returns the first document.
            return read(inventoryDefinitionPath)
                    .stream()
                    .filter(inventoryDefinition -> inventoryDefinition.getCurrentVersion().contains(currentVersion))
                    .findFirst()
                    .orElseThrow(() -> new InventoryDefinitionNotFoundException(currentVersion));
        } catch (IOException e) {
            // The IOException, including a missing classpath resource, is logged without its cause
            // and rethrown as the same exception a version mismatch gives.
            LOGGER.error("An error occurred while filtering the transitions by currentVersion {}!", currentVersion);
            throw new InventoryDefinitionNotFoundException(currentVersion);
        }
    }

    private List<InventoryDefinition> read(String inventoryDefinitionPath) throws IOException {
        // try-with-resources closes the stream, whichever source it came from, once all documents
        // have been read.
        try (InputStream inputStream = getInventoryDefinitionInputStream(inventoryDefinitionPath)) {
            YAMLFactory yaml = new YAMLFactory();
            YAMLParser parser = yaml.createParser(inputStream);
            ObjectMapper om = new ObjectMapper(new YAMLFactory());

            // Read all inventory definitions from the YAML stream
            return om.readValues(parser, InventoryDefinition.class).readAll();
        }
    }

    private InputStream getInventoryDefinitionInputStream(String inventoryDefinitionPath) throws IOException {
        // Check the transition path first
        Path inventoryDefinitionFilePath = getInventoryDefinitionFilePath(transitionProperties.getPath(), inventoryDefinitionPath);
        if (inventoryDefinitionFilePath.toFile().exists()) {
            LOGGER.info("Loading the inventory definition from the {} file", inventoryDefinitionFilePath);
            return Files.newInputStream(inventoryDefinitionFilePath);
        }
        LOGGER.warn("Failed to load the inventory definition from the {} file because the file does not exist!", inventoryDefinitionFilePath);

        // Otherwise load it from the classpath
        LOGGER.info("Loading the inventory definition from the classpath");
        inventoryDefinitionFilePath = getInventoryDefinitionFilePath(transitionProperties.getClasspath(), inventoryDefinitionPath);
        // A missing resource comes back as null rather than as an exception, so it is checked and
        // turned into an IOException below.
        InputStream inputStream = InventoryDefinitionService.class.getClassLoader().getResourceAsStream(inventoryDefinitionFilePath.toString());
        if (inputStream == null) {
            throw new IOException("The inventory definition " + inventoryDefinitionFilePath + " was not found on the classpath");
        }
        return inputStream;
    }

    private Path getInventoryDefinitionFilePath(String path, String fileName) {
        // Placeholders are replaced after joining, so they may appear in either the configured
        // base path or the file name.
        String inventoryDefinitionFilePath = Paths.get(path, fileName).toString();
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(am2cmRootDir);
        return Paths.get(pathVariableSubstitutor.replace(inventoryDefinitionFilePath));
    }

}
