/*
 * Loads inventory definitions from a multi-document YAML file and picks the one for a given
 * version. getInventoryDefinition calls read, which opens the file through
 * getInventoryDefinitionInputStream. That method first resolves the name against basePath and, if
 * no such file exists, against classpath as a class-loader resource. Both paths pass through
 * getInventoryDefinitionFilePath, which expands path variables using the root directory held by
 * the instance.
 */
package com.wellerix.migration.cma.core.ansible.inventory;

import com.wellerix.migration.cma.commons.utils.PathUtils;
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

    private final String am2cmRootDir;

    private final String basePath;

    private final String classpath;

    public InventoryDefinitionService(String am2cmRootDir, String basePath, String classpath) {
        this.am2cmRootDir = am2cmRootDir;
        this.basePath = basePath;
        this.classpath = classpath;
    }

    /**
     * Returns the first definition in file order whose currentVersion list contains the given
     * version, so if two documents list the same version the earlier one wins.
     */
    public InventoryDefinition getInventoryDefinition(String inventoryDefinitionPath, String currentVersion) {
        try {
            return read(inventoryDefinitionPath)
                    .stream()
                    .filter(inventoryDefinition -> inventoryDefinition.getCurrentVersion().contains(currentVersion))
                    .findFirst()
                    .orElseThrow(() -> new InventoryDefinitionNotFoundException(currentVersion));
        } catch (IOException e) {
            // A missing or unreadable file is reported with the same not-found exception as a
            // version with no match, so callers cannot tell the two cases apart.
            LOGGER.error("An error occurred while filtering the transitions by currentVersion {}!", currentVersion);
            throw new InventoryDefinitionNotFoundException(currentVersion);
        }
    }


    private List<InventoryDefinition> read(String inventoryDefinitionPath) throws IOException {
        try (InputStream inputStream = getInventoryDefinitionInputStream(inventoryDefinitionPath)) {
            // getResourceAsStream returns null rather than throwing when the classpath resource is
            // absent, and this check turns that into an IOException.
            if (inputStream == null) {
                throw new IOException("The inventory definition " + inventoryDefinitionPath + " was not found!");
            }
            YAMLFactory yaml = new YAMLFactory();
            YAMLParser parser = yaml.createParser(inputStream);
            ObjectMapper om = new ObjectMapper(new YAMLFactory());

            // readValues walks every document in the stream, so a file holding three documents
            // separated by --- yields a list of three definitions.
            return om.readValues(parser, InventoryDefinition.class).readAll();
        }
    }

    /**
     * Loads the InventoryDefinition from an external resource or
     * a resource bundled with the app.
     *
     * @param inventoryDefinitionPath Path of the file where the inventory definition is stored.
     * @return An InventoryDefinition  stream.
     */
    protected InputStream getInventoryDefinitionInputStream(String inventoryDefinitionPath) throws IOException {
        // An external file under basePath takes precedence, and the classpath copy is used only
        // when that file does not exist.
        Path inventoryDefinitionFilePath = getInventoryDefinitionFilePath(basePath, inventoryDefinitionPath);
        if (inventoryDefinitionFilePath.toFile().exists()) {
            LOGGER.info("Loading the inventory definition from the {} file", inventoryDefinitionFilePath);

            return Files.newInputStream(inventoryDefinitionFilePath);
        } else {
            LOGGER.warn("Failed to load the inventory definition from the {} file because the file does not exist!", inventoryDefinitionFilePath);
            LOGGER.info("Loading the inventory definition from the classpath");
            inventoryDefinitionFilePath = getInventoryDefinitionFilePath(classpath, inventoryDefinitionPath);

            return InventoryDefinitionService.class.getClassLoader().getResourceAsStream(inventoryDefinitionFilePath.toString());
        }
    }

    private Path getInventoryDefinitionFilePath(String path, String fileName) {
        // Joins the base directory and the file name first, then replaces path variables in the
        // joined string, so variables may appear in either part.
        String inventoryDefinitionFilePath = Path.of(path, fileName).toString();
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(am2cmRootDir);
        return Path.of(pathVariableSubstitutor.replace(inventoryDefinitionFilePath));
    }
}
