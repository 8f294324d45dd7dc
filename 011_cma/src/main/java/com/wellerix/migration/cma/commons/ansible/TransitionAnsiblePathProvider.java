/*
 * Resolves the Ansible paths for a transition run by passing the transition properties (the
 * environment properties for the source group vars and plugin script) and one shared substitutor
 * to the AnsiblePathProvider overloads. The substitutor is built once from the root dir, the
 * transition and any extra variables, so every path of one provider sees the same variable values.
 * Source and target SSH key paths go through a short-lived AnsibleSshKeyFilePathProvider.
 */
package com.wellerix.migration.cma.commons.ansible;

import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.properties.AnsibleEnvProperties;
import com.wellerix.migration.cma.commons.properties.SshProperties;
import com.wellerix.migration.cma.commons.properties.TransitionAnsibleProperties;
import com.wellerix.migration.cma.commons.utils.PathUtils;

import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;

import lombok.Getter;

import org.apache.commons.text.StringSubstitutor;

public class TransitionAnsiblePathProvider implements AnsiblePathProvider{
	
	private final AnsibleEnvProperties ansibleEnvProperties;
	private final TransitionAnsibleProperties transitionAnsibleProperties;

	private final StringSubstitutor pathVariableSubstitutor;
	@Getter
	private final String cmaRootDir;

	/**
	 * Overload with no extra variables, so paths resolve from the root dir and transition alone.
	 */
	public static TransitionAnsiblePathProvider create(AnsibleEnvProperties ansibleEnvProperties,
			TransitionAnsibleProperties transitionAnsibleData, String cmaRootDir, Transition transition) {
		return create(ansibleEnvProperties, transitionAnsibleData, cmaRootDir, transition, Collections.emptyMap());
	}

	public static TransitionAnsiblePathProvider create(AnsibleEnvProperties ansibleEnvProperties,
			TransitionAnsibleProperties transitionAnsibleData, String cmaRootDir, Transition transition,
			Map<String, String> additionalValues) {
		// Built once here and kept for the provider's life; every path getter below resolves its
		// template through this same instance.
		StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(cmaRootDir, transition,
				additionalValues);
		return new TransitionAnsiblePathProvider(ansibleEnvProperties, transitionAnsibleData, cmaRootDir,
				pathVariableSubstitutor);
	}
	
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

	public Path getSourceSshKeyFilePath() {
		return getSshKeyFilePath(transitionAnsibleProperties.getSourceSshProperties());
	}

	public Path getTargetSshKeyFilePath() {
		return getSshKeyFilePath(transitionAnsibleProperties.getTargetSshProperties());
	}

	/**
	 * Wraps the chosen side's SSH properties in an anonymous AnsibleSshKeyFilePathProvider whose
	 * getDataDirPath returns this provider's data dir, so any data-dir lookup made while resolving
	 * the key path sees this transition's directory. The wrapper is created on each call and not
	 * kept.
	 */
	private Path getSshKeyFilePath(SshProperties sshProperties) {

		AnsibleSshKeyFilePathProvider ansibleSshKeyFilePathProvider = new AnsibleSshKeyFilePathProvider() {

			@Override
			public Path getSshKeyFilePath() {
				// This calls the three-argument overload, not this method itself. The captured
				// sshProperties decide whether the source or the target key is resolved.
				return getSshKeyFilePath(transitionAnsibleProperties, sshProperties, pathVariableSubstitutor);
			}

			@Override
			public Path getDataDirPath() {
				// The call is qualified with the outer class because an unqualified call would
				// bind to this anonymous class's own getDataDirPath and recurse without end.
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
