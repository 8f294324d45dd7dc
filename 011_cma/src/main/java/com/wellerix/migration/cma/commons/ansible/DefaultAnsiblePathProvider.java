/*
 * Implements every Ansible path accessor by binding the interface defaults to one fixed set of
 * default Ansible properties, environment properties and one variable substitutor. Each
 * no-argument method passes these fields to the matching default method, which joins a template
 * and then resolves its variables on each call. Results are not cached, so paths follow the
 * substitutor's variable values at call time.
 */
package com.wellerix.migration.cma.commons.ansible;

import com.wellerix.migration.cma.commons.properties.AnsibleEnvProperties;
import com.wellerix.migration.cma.commons.properties.DefaultAnsibleProperties;

import java.nio.file.Path;

import lombok.Getter;

import org.apache.commons.text.StringSubstitutor;

/**
 * Default Ansible path provider.
 */
public class DefaultAnsiblePathProvider implements AnsiblePathProvider, AnsibleSshKeyFilePathProvider {

    /**
     * Used only for the plugin script path and the source group vars path.
     */
    private final AnsibleEnvProperties ansibleEnvProperties;
    /**
     * The source of every data-directory-based path built by this class.
     */
    private final DefaultAnsibleProperties defaultAnsibleProperties;
    @Getter
    private final String cmaRootDir;

    /**
     * Applied to every template on each call, so it must hold every variable that the configured
     * paths use.
     */
    private final StringSubstitutor pathVariableSubstitutor;

    /**
     * Parameterized constructor.
     *
     * @param ansibleEnvProperties    the Ansible environment properties.
     * @param properties              the default Ansible properties.
     * @param argTransAutoDir         the CMA root directory.
     * @param pathVariableSubstitutor the variable substitutor to load the Ansible data path variables.
     */
    public DefaultAnsiblePathProvider(AnsibleEnvProperties ansibleEnvProperties,
                                      DefaultAnsibleProperties properties,
                                      String argTransAutoDir,
                                      StringSubstitutor pathVariableSubstitutor) {
        this.ansibleEnvProperties = ansibleEnvProperties;
        this.defaultAnsibleProperties = properties;
        this.cmaRootDir = argTransAutoDir;
        this.pathVariableSubstitutor = pathVariableSubstitutor;
    }

    @Override
    public Path getDataDirPath() {
        // Unlike the extra vars path, this goes through getDataDirTemplate, which the interfaces
        // use to build the other data paths.
        return getDataDirPath(defaultAnsibleProperties, pathVariableSubstitutor);
    }

    @Override
    public Path getExtraVarsFilePath() {
        return getExtraVarsFilePath(defaultAnsibleProperties, pathVariableSubstitutor);
    }

    @Override
    public Path getInventoryFilePath() {
        return getInventoryFilePath(defaultAnsibleProperties, pathVariableSubstitutor);
    }

    @Override
    public Path getLogDirPath() {
        return getLogDirPath(defaultAnsibleProperties, pathVariableSubstitutor);
    }

    @Override
    public Path getSshKeyFilePath() {
        // Java picks the overload taking the default properties, which reads the SSH settings from
        // those same properties.
        return getSshKeyFilePath(defaultAnsibleProperties, pathVariableSubstitutor);
    }

    @Override
    public Path getCollectionInstallOutputFilePath() {
        // The default method calls this class's getLogDirPath, so the directory and the file name
        // both come from defaultAnsibleProperties.
        return getCollectionInstallOutputFilePath(defaultAnsibleProperties, pathVariableSubstitutor);
    }

    @Override
    public Path getCollectionInstallErrorFilePath() {
        return getCollectionInstallErrorFilePath(defaultAnsibleProperties, pathVariableSubstitutor);
    }

    @Override
    public Path getSrcGroupVarsPath() {
        // The only data path here that starts from the environment path instead of the data
        // directory.
        return getSrcGroupVarsPath(ansibleEnvProperties, defaultAnsibleProperties, pathVariableSubstitutor);
    }

    @Override
    public Path getGroupVarsPath() {
        return getGroupVarsPath(defaultAnsibleProperties, pathVariableSubstitutor);
    }

    @Override
    public Path getCollectionsPath() {
        // Gives the data directory template joined with the configured collections directory, then
        // resolved.
        return getCollectionsPath(defaultAnsibleProperties, pathVariableSubstitutor);
    }

    @Override
    public Path getPluginScriptPath() {
        return getPluginScriptPath(ansibleEnvProperties, pathVariableSubstitutor);
    }
}
