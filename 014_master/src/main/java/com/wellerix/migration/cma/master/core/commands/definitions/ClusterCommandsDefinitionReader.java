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
 * Class for reading the commands definition files.
 */
@Service
public class ClusterCommandsDefinitionReader {

    private static final Logger LOGGER = LoggerFactory.getLogger(ClusterCommandsDefinitionReader.class);

    /**
     * Field-injected after construction, so it is only read lazily in getCommandsPath, never in
     * the constructor.
     */
    @Value("${cma.home}")
    private String cmaHomeDir;

    private final ApplicationProperties.CommandsProperties commandsProperties;

    public ClusterCommandsDefinitionReader(ApplicationProperties applicationProperties) {
        this.commandsProperties = applicationProperties.getCommand();
    }

    /**
     * Returns the commands definition.
     *
     * @return the commands definition
     */
    public CommandsDefinition getCommandsDefinition() {
        // The stream is closed once parsing ends, and an IOException from opening or reading
        // becomes an ApiException.
        try (InputStream inputStream = getCommandsDefinitionInputStream()) {
            return YamlUtils.read(inputStream, CommandsDefinition.class);
        } catch (IOException e) {
            throw new ApiException("An error occurred while loading the cluster commands definition!", e);
        }
    }

    /**
     * Returns the InputStream of the commands definition file. It first tries to load the commands definition
     * file from the file system. If there is no file in the file system then it tries to load it from the
     * application resources.
     *
     * @return the InputStream of the commands definition file
     */
    private InputStream getCommandsDefinitionInputStream() throws IOException {
        // A file under the substituted commands path takes precedence over the classpath copy with
        // the same file name.
        Path commandsDefinitionFullPath = Path.of(
                getCommandsPath(),
                commandsProperties.getCommandsDefinition().getFileName());
        // If the file disappears between this check and the open, Files.newInputStream throws and
        // the caller reports an ApiException.
        if (commandsDefinitionFullPath.toFile().exists()) {
            LOGGER.info("Loading the cluster commands definition from the {} file", commandsDefinitionFullPath);
            return Files.newInputStream(commandsDefinitionFullPath);
        } else {
            LOGGER.warn(
                    "Failed to load the cluster commands definition from the {} file because the file does not exist!",
                    commandsDefinitionFullPath);
            LOGGER.info("Loading the cluster commands definition from the classpath");
            Path resourcePath = Path.of(
                    commandsProperties.getClasspath(),
                    commandsProperties.getCommandsDefinition().getFileName());
            // getResourceAsStream returns null rather than throwing when the resource is absent
            // too; the caller's try-with-resources skips close on a null stream.
            return ClusterCommandsDefinitionReader.class.getClassLoader()
                    .getResourceAsStream(resourcePath.toString());
        }
    }

    /**
     * Returns the path of the commands definition directory. The path variables in the configured path
     * are substituted using the value of {@link #cmaHomeDir}.
     *
     * @return the path of the commands definition directory
     */
    private String getCommandsPath() {
        // Rebuilt on every call, so the definition file and every listed command file resolve
        // against the same substituted directory.
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(cmaHomeDir);
        return pathVariableSubstitutor.replace(commandsProperties.getPath());
    }

    /**
     * Returns the command definitions. It reads all the command definitions from the files listed
     * in the commands definition.
     *
     * @param commandsDefinition the commands definition object
     * @return the loaded command definitions
     */
    public List<ClusterCommandDefinition> getCommandDefinitions(CommandsDefinition commandsDefinition) {
        // Definitions keep the order of the listed paths. An empty list gives an empty,
        // unmodifiable result, and one unreadable file aborts the whole call with an ApiException.
        return commandsDefinition.getCommandDefinitionPaths()
                .stream()
                .map(this::readCommandDefinitions)
                .flatMap(Collection::stream)
                .toList();
    }

    /**
     * Returns the command definitions. It reads all the command definitions
     * from a file defined by the {@code actionsDefinitionPath} parameter.
     *
     * @param actionsDefinitionPath the name of the command definition file
     * @return the loaded command definitions
     */
    private List<ClusterCommandDefinition> readCommandDefinitions(String actionsDefinitionPath) {
        // One file can yield several definitions; the caller flattens them into a single list.
        try (InputStream inputStream = getActionsDefinitionInputStream(actionsDefinitionPath)) {
            return YamlUtils.readAll(inputStream, ClusterCommandDefinition.class);
        } catch (IOException e) {
            throw new ApiException("An error occurred while reading the %s action definition file!".formatted(actionsDefinitionPath), e);
        }
    }

    /**
     * Returns the InputStream of the action definition file. It first tries to load the action definition
     * file from the file system. If there is no file in the file system then it tries to load it from the
     * application resources.
     *
     * @param commandDefinitionPath the command definition path
     * @return the InputStream of the action definition file
     */
    private InputStream getActionsDefinitionInputStream(String commandDefinitionPath) throws IOException {
        // Listed paths are resolved against the commands directory on disk and, on fallback,
        // against the configured classpath folder.
        Path commandDefinitionFullPath = Path.of(
                getCommandsPath(),
                commandDefinitionPath);
        if (commandDefinitionFullPath.toFile().exists()) {
            LOGGER.info("Loading the command definition from the {} file", commandDefinitionFullPath);
            return Files.newInputStream(commandDefinitionFullPath);
        } else {
            LOGGER.warn(
                    "Failed to load the command definition from the {} file because the file does not exist!",
                    commandDefinitionFullPath);
            Path resourcePath = Path.of(
                    commandsProperties.getClasspath(),
                    commandDefinitionPath);
            LOGGER.info("Loading the command definition from the classpath: {}", resourcePath);
            return ClusterCommandsDefinitionReader.class.getClassLoader()
                    .getResourceAsStream(resourcePath.toString());
        }
    }
}
