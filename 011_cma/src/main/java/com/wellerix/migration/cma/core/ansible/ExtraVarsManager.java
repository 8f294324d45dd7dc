package com.wellerix.migration.cma.core.ansible;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.commons.ansible.TransitionAnsiblePathProvider;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.properties.AnsibleEnvProperties;
import com.wellerix.migration.cma.commons.properties.TransitionAnsibleProperties;
import com.wellerix.migration.cma.commons.utils.JsonUtils;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Utility for writing or updating the extra-vars file of a transition.
 */
@Slf4j
@Component
public class ExtraVarsManager {

    /**
     * Writes and merges extra-vars files at a path derived from the transition.
     */
    private final AnsibleEnvProperties ansibleEnvProperties;
    private final TransitionAnsibleProperties transitionAnsibleData;

    /**
     * Field-injected after construction, so it is set only once the constructor has finished.
     */
    @Value("${cma.home}")
    private String cmaHomeDir;

    public ExtraVarsManager(ApplicationProperties applicationProperties) {
        this.ansibleEnvProperties = applicationProperties.getAnsible();
        this.transitionAnsibleData = applicationProperties.getAnsible().getTransitionData();
    }

    /**
     * Writes the given properties into the extra-vars file of a transition.
     * If the extra-vars file does not exist for that transition, a new one will be created.
     * Otherwise, the property values will be updated for the given properties, or added
     * to the existing extra-vars file.
     * @param transition a transition for which the extra-vars file will be written
     * @param properties the map of additional properties that will be written, or updated
     */
    public void write(Transition transition, final Map<String, Object> properties) {
        // Loads the existing file and merges into it, or creates the file fresh from the given
        // properties.
        String extraVarsFilePath = getExtraVarsFilePath(transition);
        try {
            ExtraVarsGenerator.ExtraVarsContent extraVarsContent = null;
            if (Path.of(extraVarsFilePath).toFile().exists()) {
                extraVarsContent = JsonUtils.load(extraVarsFilePath, ExtraVarsGenerator.ExtraVarsContent.class);
                Map<String, Object> existingProperties = extraVarsContent.getProperties();
                // On a key clash the incoming value wins. Map.merge rejects null values, so
                // properties must hold no nulls when the file already exists.
                properties.forEach((key, value) -> existingProperties.merge(key, value, (v1, v2) -> v2));
            } else {
                extraVarsContent = ExtraVarsGenerator.ExtraVarsContent.builder().properties(properties).build();
            }
            JsonUtils.write(extraVarsFilePath, extraVarsContent);
        } catch (IOException e) {
            log.error("An error occurred while updating the {} extra-vars file!", extraVarsFilePath, e);
            throw new ApiException("An error occurred while updating the %s extra-vars file!".formatted(extraVarsFilePath), e);
        }
    }

    /**
     * The path depends on the Ansible environment properties, the transition data, the CMA home
     * directory and the transition.
     */
    public String getExtraVarsFilePath(Transition transition) {
        return TransitionAnsiblePathProvider.create(ansibleEnvProperties, transitionAnsibleData,
                cmaHomeDir, transition).getExtraVarsFilePath().toString();
    }

}
