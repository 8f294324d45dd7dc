/*
 * Resolves the filesystem paths an Ansible run needs for one transition: data, inventory, log and
 * extra-vars locations, group vars, collections, the plugin script, collection-install output and
 * error files, and the source and target SSH key files. One StringSubstitutor, built by create
 * from the root dir, the transition and any extra values, is shared by every getter. Each getter
 * passes its properties and that substitutor to a same-named overload inherited from
 * AnsiblePathProvider or AnsibleSshKeyFilePathProvider, which does the resolving.
 */
package com.wellerix.migration.cma.master.commons.ansible;

import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.properties.AnsibleEnvProperties;
import com.wellerix.migration.cma.master.commons.properties.SshProperties;
import com.wellerix.migration.cma.master.commons.properties.TransitionAnsibleProperties;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;

import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;

import lombok.Getter;

import org.apache.commons.text.StringSubstitutor;

/**
 * Ansible path provider component for transitions.
 */
public class TransitionAnsiblePathProvider implements AnsiblePathProvider {

    private final AnsibleEnvProperties ansibleEnvProperties;

    private final TransitionAnsibleProperties transitionAnsibleProperties;

    /**
     * Built once and reused for every path, so placeholder values are fixed when the provider is
     * created.
     */
    private final StringSubstitutor pathVariableSubstitutor;

    /**
     * Exposed only through the Lombok getter; none of the path getters here read it directly.
     */
    @Getter
    private final String cmaRootDir;

    public static TransitionAnsiblePathProvider create(AnsibleEnvProperties ansibleEnvProperties,
        TransitionAnsibleProperties transitionAnsibleData, String cmaRootDir, Transition transition) {
        // Same as the full form but with an empty immutable map of extra placeholder values.
        return create(ansibleEnvProperties, transitionAnsibleData, cmaRootDir, transition, Collections.emptyMap());
    }

    public static TransitionAnsiblePathProvider create(AnsibleEnvProperties ansibleEnvProperties,
        TransitionAnsibleProperties transitionAnsibleData, String cmaRootDir,
        Transition transition, Map<String, String> additionalValues) {
        // PathUtils decides which placeholders the root dir, the transition and additionalValues
        // supply.
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(cmaRootDir, transition, additionalValues);

        return new TransitionAnsiblePathProvider(ansibleEnvProperties, transitionAnsibleData, cmaRootDir, pathVariableSubstitutor);
    }

    /**
     * Lets a caller pass a ready-made substitutor instead of building one from a transition.
     */
    public TransitionAnsiblePathProvider(AnsibleEnvProperties ansibleEnvProperties,
        TransitionAnsibleProperties transitionAnsibleProperties, String cmaRootDir,
        StringSubstitutor pathVariableSubstitutor) {
        this.ansibleEnvProperties = ansibleEnvProperties;
        this.transitionAnsibleProperties = transitionAnsibleProperties;
        this.cmaRootDir = cmaRootDir;
        this.pathVariableSubstitutor = pathVariableSubstitutor;
    }

    @Override
    public Path getDataDirPath() {
        return getDataDirPath(transitionAnsibleProperties, pathVariableSubstitutor);
    }

    @Override
    public Path getInventoryFilePath() {
        return getInventoryFilePath(transitionAnsibleProperties, pathVariableSubstitutor);
    }

    @Override
    public Path getLogDirPath() {
        return getLogDirPath(transitionAnsibleProperties, pathVariableSubstitutor);
    }

    @Override
    public Path getExtraVarsFilePath() {
        return getExtraVarsFilePath(transitionAnsibleProperties, pathVariableSubstitutor);
    }

    /**
     * The source and target keys differ only in which SshProperties block is handed to the shared
     * helper.
     */
    public Path getSourceSshKeyFilePath() {
        return getSshKeyFilePath(transitionAnsibleProperties.getSourceSshProperties());
    }

    public Path getTargetSshKeyFilePath() {
        return getSshKeyFilePath(transitionAnsibleProperties.getTargetSshProperties());
    }

    private Path getSshKeyFilePath(SshProperties sshProperties) {
        // A new anonymous provider per call lets the key lookup defined on
        // AnsibleSshKeyFilePathProvider use this instance's properties and substitutor.
        AnsibleSshKeyFilePathProvider ansibleSshKeyFilePathProvider = new AnsibleSshKeyFilePathProvider() {
            @Override
            public Path getSshKeyFilePath() {
                // Unqualified, this reaches the three-argument overload of
                // AnsibleSshKeyFilePathProvider, since the method declared here hides the outer
                // class's methods of the same name.
                return getSshKeyFilePath(transitionAnsibleProperties, sshProperties, pathVariableSubstitutor);
            }

            @Override
            public Path getDataDirPath() {
                // The outer-this qualifier is required; an unqualified call would invoke this
                // anonymous method itself and recurse endlessly.
                return TransitionAnsiblePathProvider.this.getDataDirPath();
            }
        };
        return ansibleSshKeyFilePathProvider.getSshKeyFilePath();
    }

    @Override
    public Path getCollectionInstallOutputFilePath() {
        return getCollectionInstallOutputFilePath(transitionAnsibleProperties, pathVariableSubstitutor);
    }

    @Override
    public Path getCollectionInstallErrorFilePath() {
        return getCollectionInstallErrorFilePath(transitionAnsibleProperties, pathVariableSubstitutor);
    }

    @Override
    public Path getSrcGroupVarsPath() {
        // This getter and getPluginScriptPath also need the environment properties, not only the
        // transition ones.
        return getSrcGroupVarsPath(ansibleEnvProperties, transitionAnsibleProperties, pathVariableSubstitutor);
    }

    @Override
    public Path getGroupVarsPath() {
        return getGroupVarsPath(transitionAnsibleProperties, pathVariableSubstitutor);
    }

    @Override
    public Path getCollectionsPath() {
        return getCollectionsPath(transitionAnsibleProperties, pathVariableSubstitutor);
    }

    @Override
    public Path getPluginScriptPath() {
        return getPluginScriptPath(ansibleEnvProperties, pathVariableSubstitutor);
    }

}
