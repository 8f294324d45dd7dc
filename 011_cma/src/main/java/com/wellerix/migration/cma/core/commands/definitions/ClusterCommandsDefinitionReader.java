package com.wellerix.migration.cma.core.commands.definitions;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.utils.PathUtils;
import com.wellerix.migration.cma.core.utils.YamlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Responsible for reading the command definitions
 */
@Service
public class ClusterCommandsDefinitionReader {

    private static final Logger LOGGER = LoggerFactory.getLogger(ClusterCommandsDefinitionReader.class);

    /**
     * Path to the AM2CM installation
     */
    @Value("${AM2CM_ROOT}")
    private String am2cmRootDir;

    private final ApplicationProperties.CommandsProperties commandsProperties;

    public ClusterCommandsDefinitionReader(ApplicationProperties applicationProperties) {
        this.commandsProperties = applicationProperties.getCommand();
    }

    /**
     * Reads the commands definition file located under the configured commands path
     * or falls back to the classpath version if this file can not be located there.
     *
     * @return returns the CommandsDefinition object
     */
    public CommandsDefinition getCommandsDefinition() {
        // The stream is closed on both success and failure, and read errors are rethrown as
        // ApiException.
        try (InputStream inputStream = getCommandsDefinitionInputStream()) {
            return YamlUtils.read(inputStream, CommandsDefinition.class);
        } catch (IOException e) {
            throw new ApiException("An error occurred while loading the cluster commands definition!", e);
        }
    }

    /**
     * Returns the commands definition InputStream
     * <p>
     * Tries the configured commands path first and falls back to the classpath.
     * </p>
     *
     * @return returns the commands definition InputStream
     * @throws IOException when an error occurs while reading the commands definition file
     */
    private InputStream getCommandsDefinitionInputStream() throws IOException {
        Path commandsDefinitionFullPath = Path.of(
                getCommandsPath(),
                commandsProperties.getCommandsDefinition().getFileName()
        );
        // A file under the configured commands path takes precedence. The classpath copy is used
        // only when that file does not exist.
        if (commandsDefinitionFullPath.toFile().exists()) {
            LOGGER.info("Loading the cluster commands definition from the {} file", commandsDefinitionFullPath);
            return Files.newInputStream(commandsDefinitionFullPath);
        } else {
            LOGGER.warn("Failed to load the cluster commands definition from the {} file because the file does not exist!", commandsDefinitionFullPath);
            LOGGER.info("Loading the cluster commands definition from the classpath");

            Path resourcePath = Path.of(
                    commandsProperties.getClasspath(),
                    commandsProperties.getCommandsDefinition().getFileName()
            );
            // getResourceAsStream returns null when the resource is missing. Try-with-resources
            // accepts a null resource and simply skips closing it.
            return ClusterCommandsDefinitionReader.class.getClassLoader().getResourceAsStream(resourcePath.toString());
        }
    }

    /**
     * Returns the commands path
     *
     * @return returns the commands path
     */
    private String getCommandsPath() {
        // The substitutor is built on every call, so path variables in the configured path resolve
        // against am2cmRootDir each time.
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(am2cmRootDir);
        return pathVariableSubstitutor.replace(commandsProperties.getPath());
    }

    /**
     * Reads all the command definitions documents
     *
     * @param commandsDefinition the commands definition
     * @return returns the list of command definitions
     */
    public List<ClusterCommandDefinition> getCommandDefinitions(CommandsDefinition commandsDefinition) {
        // Definitions come back in the order the paths are listed. Within each file they keep the
        // order of its documents.
        return commandsDefinition
                .getCommandDefinitionPaths()
                .stream()
                .map(this::readCommandDefinitions)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    /**
     * Reads the command definition file from the given path
     *
     * @param actionsDefinitionPath the action definition path
     * @return returns the command definition file contents
     */
    private List<ClusterCommandDefinition> readCommandDefinitions(String actionsDefinitionPath) {
        try (InputStream inputStream = getActionsDefinitionInputStream(actionsDefinitionPath)) {
            // readAll takes every YAML document in the file, so one file may define several
            // cluster commands.
            return YamlUtils.readAll(inputStream, ClusterCommandDefinition.class);
        } catch (IOException e) {
            throw new ApiException("An error occurred while reading the %s action definition file!".formatted(actionsDefinitionPath), e);
        }
    }

    /**
     * Returns the command definition InputStream
     * <p>
     * Tries the configured commands path first and falls back to the classpath.
     * </p>
     *
     * @param commandDefinitionPath the command definition path
     * @return returns the command definition InputStream
     * @throws IOException when an error occurs while reading the command definition file
     */
    private InputStream getActionsDefinitionInputStream(String commandDefinitionPath) throws IOException {
        Path commandDefinitionFullPath = Path.of(getCommandsPath(), commandDefinitionPath);
        // Each definition path is looked up on its own. Some files may come from disk while others
        // come from the classpath.
        if (commandDefinitionFullPath.toFile().exists()) {
            LOGGER.info("Loading the command definition from the {} file", commandDefinitionFullPath);
            return Files.newInputStream(commandDefinitionFullPath);
        } else {
            LOGGER.warn("Failed to load the command definition from the {} file because the file does not exist!", commandDefinitionFullPath);
            LOGGER.info("Loading the command definition from the classpath");

            Path resourcePath = Path.of(commandsProperties.getClasspath(), commandDefinitionPath);
            return ClusterCommandsDefinitionReader.class.getClassLoader().getResourceAsStream(resourcePath.toString());
        }
    }
}
