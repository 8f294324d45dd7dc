/*
 * Loads command definitions in two stages, and the calls must come in order. getCommandsDefinition
 * reads the top-level YAML file into a CommandsDefinition first. That result is then passed to
 * getCommandDefinitions, which opens every file listed in it and merges their definitions into one
 * list. Each file is looked up under the commands path, after its variables are expanded with the
 * home directory, and the classpath is tried when no such file exists. Every IOException surfaces
 * as an ApiException.
 */
package com.wellerix.migration.cma.master.core.commands.definitions;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;
import com.wellerix.migration.cma.master.commons.utils.YamlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;

import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Reads the cluster commands definition and the command definitions whose paths it lists.
 * Both the commands definition and the command definition files are Yaml files.
 * This class looks for those files in the file system under the configured commands path first and,
 * if they do not exist there, on the classpath.
 */
@Service
public class ClusterCommandsDefinitionReader {

    private static final Logger LOGGER = LoggerFactory.getLogger(ClusterCommandsDefinitionReader.class);

    /**
     * Spring injects this base directory after construction, so it is used only in later method
     * calls, never in the constructor.
     */
    @Value("${cma.home}")
    private String cmaHomeDir;

    /**
     * Only the command section of the properties is kept. It supplies the commands path, the
     * classpath prefix and the definition file name.
     */
    private final ApplicationProperties.CommandsProperties commandsProperties;

    public ClusterCommandsDefinitionReader(ApplicationProperties applicationProperties) {
        this.commandsProperties = applicationProperties.getCommand();
    }

    /**
     * Try-with-resources closes the stream whatever its source. Any IOException from opening or
     * parsing is rethrown as ApiException with its cause kept.
     */
    public CommandsDefinition getCommandsDefinition() {
        try (InputStream inputStream = getCommandsDefinitionInputStream()) {
            return YamlUtils.read(inputStream, CommandsDefinition.class);
        } catch (IOException e) {
            throw new ApiException("An error occurred while loading the cluster commands definition!", e);
        }
    }

    private InputStream getCommandsDefinitionInputStream() throws IOException {
        Path commandsDefinitionFullPath =
                Path.of(getCommandsPath(), commandsProperties.getCommandsDefinition().getFileName());
        // A file at the resolved path takes precedence, and the classpath is consulted only when
        // that file does not exist.
        if (commandsDefinitionFullPath.toFile().exists()) {
            LOGGER.info("Loading the cluster commands definition from the {} file", commandsDefinitionFullPath);
            return Files.newInputStream(commandsDefinitionFullPath);
        }

        LOGGER.warn("Failed to load the cluster commands definition from the {} file because the file does not exist!",
                commandsDefinitionFullPath);
        LOGGER.info("Loading the cluster commands definition from the classpath");
        // The fallback uses the same file name under the configured classpath prefix.
        // getResourceAsStream returns null instead of throwing when nothing is found there.
        Path resourcePath = Path.of(commandsProperties.getClasspath(), commandsProperties.getCommandsDefinition().getFileName());
        return ClusterCommandsDefinitionReader.class.getClassLoader().getResourceAsStream(resourcePath.toString());
    }

    /**
     * Builds a substitutor from the home directory and expands the configured path with it. This
     * runs again on every call, once for each file opened.
     */
    private String getCommandsPath() {
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(cmaHomeDir);
        return pathVariableSubstitutor.replace(commandsProperties.getPath());
    }

    /**
     * Paths are read in their listed order and the per-file lists are concatenated. With two
     * paths, all definitions from the first come before those of the second. A failure in any file
     * aborts the whole call, and toList returns an unmodifiable list.
     */
    public List<ClusterCommandDefinition> getCommandDefinitions(CommandsDefinition commandsDefinition) {
        return commandsDefinition.getCommandDefinitionPaths().stream()
                .map(this::readCommandDefinitions)
                .flatMap(Collection::stream)
                .toList();
    }

    /**
     * One file can yield several definitions. The error message shows the relative path as listed
     * in the commands definition.
     */
    private List<ClusterCommandDefinition> readCommandDefinitions(String actionsDefinitionPath) {
        try (InputStream inputStream = getActionsDefinitionInputStream(actionsDefinitionPath)) {
            return YamlUtils.readAll(inputStream, ClusterCommandDefinition.class);
        } catch (IOException e) {
            throw new ApiException("An error occurred while reading the %s action definition file!".formatted(actionsDefinitionPath), e);
        }
    }

    /**
     * Resolves a relative path from the commands definition against the expanded commands path,
     * the same way getCommandsDefinitionInputStream resolves the top-level file.
     */
    private InputStream getActionsDefinitionInputStream(String commandDefinitionPath) throws IOException {
        Path commandDefinitionFullPath = Path.of(getCommandsPath(), commandDefinitionPath);
        if (commandDefinitionFullPath.toFile().exists()) {
            LOGGER.info("Loading the command definition from the {} file", commandDefinitionFullPath);
            return Files.newInputStream(commandDefinitionFullPath);
        }

        LOGGER.warn("Failed to load the command definition from the {} file because the file does not exist!",
                commandDefinitionFullPath);
        // The classpath lookup keeps the relative path under the configured prefix, so any
        // subdirectories in it are preserved.
        Path resourcePath = Path.of(commandsProperties.getClasspath(), commandDefinitionPath);
        LOGGER.info("Loading the command definition from the classpath: {}", resourcePath);
        return ClusterCommandsDefinitionReader.class.getClassLoader().getResourceAsStream(resourcePath.toString());
    }

}
