/*
 * Spring component that reads transition user-setting definitions through the shared base reader.
 * The base is built with the transition path and classpath from application properties, and after
 * injection it receives the cma.home root directory. Reading works only with an explicit path, and
 * I/O failures surface as ApiException.
 */
package com.wellerix.migration.cma.master.core.transitions.settings;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.core.settings.BaseUserSettingDefinitionReader;

import jakarta.annotation.PostConstruct;

import java.io.IOException;
import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class TransitionUserSettingDefinitionReader extends BaseUserSettingDefinitionReader<TransitionUserSettingDefinition> {

    /**
     * This is set by field injection, which runs after the constructor, so it cannot be passed to
     * super and is forwarded in init.
     */
    @Value("${cma.home}")
    private String cmaRootDir;

    public TransitionUserSettingDefinitionReader(ApplicationProperties applicationProperties) {
        super(applicationProperties.getTransition().getPath(), applicationProperties.getTransition().getClasspath());
    }

    @PostConstruct
    void init() {
        // Runs once injection is complete, so the base reader has its root directory before any
        // read call.
        super.setCmaRootDir(cmaRootDir);
    }

    @Override
    public List<TransitionUserSettingDefinition> getUserSettingDefinitions() {
        // Callers must use the overload that takes a path; this form always throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public List<TransitionUserSettingDefinition> getUserSettingDefinitions(final String userSettingsDefinitionPath) {
        try {
            return super.read(TransitionUserSettingDefinition.class, userSettingsDefinitionPath);
        } catch (IOException e) {
            // Wraps the checked IOException so callers need no checked handling.
            throw new ApiException("An error occurred while reading the user-settings definition!", e);
        }
    }
}
