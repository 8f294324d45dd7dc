/*
 * Loads the cluster command user-setting definitions from a definition file through the base
 * reader, which is built with the command path and classpath from the application properties. Any
 * IOException from reading is turned into an unchecked ApiException.
 */
package com.wellerix.migration.cma.master.core.commands.settings;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.core.commands.definitions.ClusterCommandUserSettingDefinition;
import com.wellerix.migration.cma.master.core.settings.BaseUserSettingDefinitionReader;

import jakarta.annotation.PostConstruct;

import java.io.IOException;
import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class ClusterCommandUserSettingDefinitionReader extends BaseUserSettingDefinitionReader<ClusterCommandUserSettingDefinition> {

    @Value("${cma.home}")
    private String cmaRootDir;

    private final ApplicationProperties.CommandsProperties commandsProperties;

    public ClusterCommandUserSettingDefinitionReader(final ApplicationProperties applicationProperties) {
        super(applicationProperties.getCommand().getPath(), applicationProperties.getCommand().getClasspath());
        this.commandsProperties = applicationProperties.getCommand();
    }

    @PostConstruct
    void init() {
        super.setCmaRootDir(cmaRootDir);
    }

    @Override
    public List<ClusterCommandUserSettingDefinition> getUserSettingDefinitions() {
        // Reads the definition file named in the commands settings-definition properties, using
        // the path-taking overload below.
        return getUserSettingDefinitions(commandsProperties.getCommandsDefinition().getSettingsDefinition().getFileName());
    }

    @Override
    public List<ClusterCommandUserSettingDefinition> getUserSettingDefinitions(final String userSettingsDefinitionPath) {
        // The checked IOException is wrapped in ApiException, so callers get a runtime failure and
        // cannot receive a partial or empty list.
        try {
            return super.read(ClusterCommandUserSettingDefinition.class, userSettingsDefinitionPath);
        } catch (IOException e) {
            throw new ApiException("An error occurred while reading the command user-settings definition!", e);
        }
    }
}
