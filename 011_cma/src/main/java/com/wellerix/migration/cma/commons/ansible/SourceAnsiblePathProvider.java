/*
 * Builds a DefaultAnsiblePathProvider whose path-variable substitutor is bound to one source, so
 * path templates resolve against that source's id and, when one is given, its command execution
 * id. The static create method assembles the variables and the substitutor, and the constructor
 * passes everything to the superclass unchanged.
 */
package com.wellerix.migration.cma.commons.ansible;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;
import com.wellerix.migration.cma.commons.properties.AnsibleEnvProperties;
import com.wellerix.migration.cma.commons.properties.DefaultAnsibleProperties;
import com.wellerix.migration.cma.commons.utils.PathUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.text.StringSubstitutor;

public class SourceAnsiblePathProvider extends DefaultAnsiblePathProvider {

	public SourceAnsiblePathProvider(AnsibleEnvProperties ansibleEnvProperties,
			DefaultAnsibleProperties defaultAnsibleProperties, String cmaRootDir,
			StringSubstitutor pathVariableSubstitutor) {
		super(ansibleEnvProperties, defaultAnsibleProperties, cmaRootDir, pathVariableSubstitutor);
	}

	public static SourceAnsiblePathProvider create(AnsibleEnvProperties ansibleEnvProperties,
			ApplicationProperties.AnsibleProperties.SourceAnsibleData sourceAnsibleData, String cmaRootDir,
			SourcePK sourceId, Long sourceCommandExecutionId) {
		// Map.of returns an immutable map, so it is copied into a HashMap to allow the optional
		// entry below to be added. sourceId must be non-null because toString is called on it.
		Map<String, String> additionalValues = new HashMap<>(Map.of(PathUtils.PathVariables.SOURCE_ID.name,
				sourceId.toString()));
		if (sourceCommandExecutionId != null) {
			additionalValues.put(PathUtils.PathVariables.SOURCE_COMMAND_EXECUTION_ID.name,
					String.valueOf(sourceCommandExecutionId));
		}
		// sourceAnsibleData is handed to the superclass as its DefaultAnsibleProperties, so its
		// settings are the ones the inherited path getters use.
		return new SourceAnsiblePathProvider(ansibleEnvProperties, sourceAnsibleData, cmaRootDir,
				PathUtils.getPathVariableSubstitutor(cmaRootDir, additionalValues));
	}
}
