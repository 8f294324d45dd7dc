/*
 * Resolves the plugin script location by replacing variables in the environment path.
 */
package com.wellerix.migration.cma.commons.ansible;

import com.wellerix.migration.cma.commons.properties.AnsibleEnvProperties;

import java.nio.file.Path;

import org.apache.commons.text.StringSubstitutor;

/**
 * Ansible plugin script path provider.
 */
public interface AnsiblePluginScriptPathProvider {
    /**
     * Uses the environment path as it is, with no file name joined onto it.
     */
    default Path getPluginScriptPath(AnsibleEnvProperties ansibleEnvProperties,
                                     StringSubstitutor pathVariableSubstitutor) {
        return Path.of(pathVariableSubstitutor.replace(ansibleEnvProperties.getPath()));
    }

    Path getPluginScriptPath();
}
