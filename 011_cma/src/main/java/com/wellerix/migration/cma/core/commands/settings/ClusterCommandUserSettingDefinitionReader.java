/*
 * Spring component that loads cluster-command user-setting definitions through the shared base
 * reader. The constructor gives the base the command path and classpath from application
 * properties, and init then passes in the AM2CM_ROOT value. Each read goes through the base read
 * method, and any IOException it throws is rethrown as ApiException.
 */
package com.wellerix.migration.cma.core.commands.settings;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.core.commands.definitions.ClusterCommandUserSettingDefinition;
import com.wellerix.migration.cma.core.settings.BaseUserSettingDefinitionReader;

import jakarta.annotation.PostConstruct;

import java.io.IOException;
import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class ClusterCommandUserSettingDefinitionReader extends BaseUserSettingDefinitionReader<ClusterCommandUserSettingDefinition> {

    @Value("${AM2CM_ROOT}")
    private String cmaRootDir;
    private final ApplicationProperties.CommandsProperties commandsProperties;

    public ClusterCommandUserSettingDefinitionReader(ApplicationProperties applicationProperties) {
        super(applicationProperties.getCommand().getPath(),
                applicationProperties.getCommand().getClasspath());
        commandsProperties = applicationProperties.getCommand();
    }

    /**
     * Spring injects the cmaRootDir field only after the constructor has run, so its value cannot
     * be passed in the super(...) call and has to be handed over in this post-construct step.
     */
    @PostConstruct
    void init() {
        super.setCmaRootDir(cmaRootDir);
    }

    @Override
    public List<ClusterCommandUserSettingDefinition> getUserSettingDefinitions() {
        // The no-argument form takes the file name from the command definition's settings
        // definition and delegates to the path overload below.
        return getUserSettingDefinitions(commandsProperties.getCommandsDefinition()
                .getSettingsDefinition().getFileName());
    }

    @Override
    public List<ClusterCommandUserSettingDefinition> getUserSettingDefinitions(String userSettingsDefinitionPath) {
        try {
            return read(ClusterCommandUserSettingDefinition.class, userSettingsDefinitionPath);
        } catch (IOException e) {
            throw new ApiException("An error occurred while reading the command user-settings definition!", e);
        }
    }
}
