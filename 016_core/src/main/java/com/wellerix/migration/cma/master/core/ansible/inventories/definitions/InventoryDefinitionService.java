/*
 * Loads a stream of YAML inventory definitions and returns the first one whose current-version
 * list contains a requested version. The file is looked up on disk under the base path first, then
 * as a classpath resource under the classpath prefix. Both lookups apply cma home variable
 * substitution through PathUtils. Each YAML document in the stream becomes one
 * InventoryDefinition, kept in file order. Read failures and missing matches both end in
 * InventoryDefinitionNotFoundException.
 */
package com.wellerix.migration.cma.master.core.ansible.inventories.definitions;

import com.wellerix.migration.cma.master.commons.utils.PathUtils;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.fasterxml.jackson.dataformat.yaml.YAMLParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InventoryDefinitionService {
    private static final Logger LOGGER = LoggerFactory.getLogger(InventoryDefinitionService.class);
    private final String cmaHomeDir;
    private final String basePath;
    private final String classpath;

    public InventoryDefinitionService(String cmaHomeDir, String basePath, String classpath) {
        this.cmaHomeDir = cmaHomeDir;
        this.basePath = basePath;
        this.classpath = classpath;
    }

    /**
     * Earlier documents win when several list the same version. A missing or unreadable file is
     * logged and rethrown as not found, so callers never see the IOException.
     */
    public InventoryDefinition getInventoryDefinition(final String inventoryDefinitionPath, String currentVersion) {
        try {
            return read(inventoryDefinitionPath)
                    .stream()
                    .filter(inventoryDefinition -> inventoryDefinition.getCurrentVersion().contains(currentVersion))
                    .findFirst()
                    .orElseThrow(() -> new InventoryDefinitionNotFoundException(currentVersion));
        }
        catch (IOException e) {
            LOGGER.error("An error occurred while filtering the transitions by currentVersion {}!", currentVersion);
            throw new InventoryDefinitionNotFoundException(currentVersion);
        }
    }

    private List<InventoryDefinition> read(final String inventoryDefinitionPath) throws IOException {
        try (InputStream inputStream = getInventoryDefinitionInputStream(inventoryDefinitionPath)) {
            // getResourceAsStream yields null when the classpath resource is absent; turning that
            // into an IOException sends it down the not-found path of getInventoryDefinition.
            if (inputStream == null) {
                throw new IOException("The inventory definition " + inventoryDefinitionPath + " was not found!");
            }
            YAMLFactory yaml = new YAMLFactory();
            YAMLParser parser = yaml.createParser(inputStream);
            ObjectMapper om = new ObjectMapper(new YAMLFactory());
            // readValues walks every document in the YAML stream and readAll collects them into a
            // list; try-with-resources closes the stream afterwards.
            return om.readValues(parser, InventoryDefinition.class).readAll();
        }
    }

    /**
     * Being protected, it can be overridden to supply the stream another way. Example: base path
     * /opt/defs and name inv.yml are checked on disk as /opt/defs/inv.yml; if absent, the
     * classpath prefix is joined with inv.yml and loaded through the class loader.
     */
    protected InputStream getInventoryDefinitionInputStream(final String inventoryDefinitionPath) throws IOException {
        Path inventoryDefinitionFilePath = getInventoryDefinitionFilePath(basePath, inventoryDefinitionPath);
        if (inventoryDefinitionFilePath.toFile().exists()) {
            LOGGER.info("Loading the inventory definition from the {} file", inventoryDefinitionFilePath);
            return Files.newInputStream(inventoryDefinitionFilePath);
        }
        LOGGER.warn("Failed to load the inventory definition from the {} file because the file does not exist!", inventoryDefinitionFilePath);

        LOGGER.info("Loading the inventory definition from the classpath");
        inventoryDefinitionFilePath = getInventoryDefinitionFilePath(classpath, inventoryDefinitionPath);
        return InventoryDefinitionService.class.getClassLoader().getResourceAsStream(inventoryDefinitionFilePath.toString());
    }

    /**
     * The segments are joined before substitution, so a placeholder in either one is resolved by
     * the substitutor built from cmaHomeDir.
     */
    private Path getInventoryDefinitionFilePath(String path, String fileName) {
        String inventoryDefinitionFilePath = Path.of(path, fileName).toString();
        // cma home substitution
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(cmaHomeDir);
        return Path.of(pathVariableSubstitutor.replace(inventoryDefinitionFilePath));
    }
}
