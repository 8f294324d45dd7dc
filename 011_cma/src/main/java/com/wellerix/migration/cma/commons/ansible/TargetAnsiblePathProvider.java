/*
 * Counterpart of the source provider for one target: it builds a DefaultAnsiblePathProvider whose
 * substitutor knows the target id and, if present, the target command execution id. create
 * prepares the variables and substitutor, and the constructor only forwards to the superclass.
 */
package com.wellerix.migration.cma.commons.ansible;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.commons.domain.targets.TargetPK;
import com.wellerix.migration.cma.commons.properties.AnsibleEnvProperties;
import com.wellerix.migration.cma.commons.properties.DefaultAnsibleProperties;
import com.wellerix.migration.cma.commons.utils.PathUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.text.StringSubstitutor;

public class TargetAnsiblePathProvider extends DefaultAnsiblePathProvider {

	public TargetAnsiblePathProvider(AnsibleEnvProperties ansibleEnvProperties,
			DefaultAnsibleProperties defaultAnsibleProperties, String cmaRootDir,
			StringSubstitutor pathVariableSubstitutor) {
		super(ansibleEnvProperties, defaultAnsibleProperties, cmaRootDir, pathVariableSubstitutor);
	}

	public static TargetAnsiblePathProvider create(AnsibleEnvProperties ansibleEnvProperties,
			ApplicationProperties.AnsibleProperties.TargetAnsibleData targetAnsibleData, String cmaRootDir,
			TargetPK targetId, Long targetCommandExecutionId) {
		// Copying into a HashMap is required because the Map.of result cannot take the conditional
		// put below. Calling toString means targetId must not be null.
		Map<String, String> additionalValues = new HashMap<>(Map.of(PathUtils.PathVariables.TARGET_ID.name,
				targetId.toString()));
		if (targetCommandExecutionId != null) {
			additionalValues.put(PathUtils.PathVariables.TARGET_COMMAND_EXECUTION_ID.name,
					String.valueOf(targetCommandExecutionId));
		}
		// targetAnsibleData becomes the DefaultAnsibleProperties the superclass resolves its paths
		// from.
		return new TargetAnsiblePathProvider(ansibleEnvProperties, targetAnsibleData, cmaRootDir,
				PathUtils.getPathVariableSubstitutor(cmaRootDir, additionalValues));
	}
}
