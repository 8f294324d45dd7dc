/*
 * Imports the component versions found by a cluster scan and stores them on the managed cluster
 * through ClusterProvider. The constructor builds a path template once from the Ansible
 * source-data path and the configured component-version directory and file name. For each command
 * execution, performServerAction fills that template's variables with the home directory, the
 * managed cluster id and the execution id. It then reads the resolved file as JSON into
 * ComponentVersions and passes the result to updateComponentVersion.
 */
package com.wellerix.migration.cma.master.core.clusters;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.clusters.ClusterProvider;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.scan.ScanProperties;
import com.wellerix.migration.cma.master.commons.server_actions.ClusterCommandServerAction;
import com.wellerix.migration.cma.master.commons.server_actions.ServerActionType;
import com.wellerix.migration.cma.master.commons.sources.clusters.ComponentVersions;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.nio.file.Path;
import java.util.Map;

import org.apache.commons.text.StringSubstitutor;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class ClusterComponentVersionResultImporter implements ClusterCommandServerAction {
	private String path;

	private final ClusterProvider clusterProvider;


	@Value("${cma.home}")
	protected String cmaHomeDir;

	public ClusterComponentVersionResultImporter(ApplicationProperties applicationProperties, ScanProperties scanProperties, ClusterProvider clusterProvider) {
		this.clusterProvider = clusterProvider;
		// The joined path is still a template; its placeholders are replaced per execution in
		// performServerAction.
		this.path = Path.of(applicationProperties.getAnsible()
								.getSourceData()
								.getPath(),
						scanProperties.getComponentVersion()
								.getPath(),
						scanProperties.getComponentVersion()
								.getFileName())
				.toString();
	}

	/**
	 * These two values are added to the variables that PathUtils builds from the home directory,
	 * so each execution resolves to its own file; Map.of rejects null keys and values.
	 */
	protected Map<String, String> getAdditionalPathVariables(ClusterCommandExecution clusterCommandExecution) {
		return Map.of(
				PathUtils.PathVariables.SOURCE_ID.value, clusterCommandExecution.getManagedClusterId()
						.toString(),
				PathUtils.PathVariables.SOURCE_COMMAND_EXECUTION_ID.value, String.valueOf(clusterCommandExecution.getId()));
	}

	@Override
	public ServerActionType getServerActionType() {
		return ServerActionType.POST_ACTION;
	}

	@Override
	public void performServerAction(ClusterCommandExecution clusterCommandExecution) {

		// A new ObjectMapper is created on every call instead of being shared.
		ObjectMapper mapper = new ObjectMapper();
		try {
			StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(
					cmaHomeDir, getAdditionalPathVariables(clusterCommandExecution));

			String resolvedPath = pathVariableSubstitutor.replace(path);

			ComponentVersions componentVersions = mapper.readValue(new File(resolvedPath), ComponentVersions.class);

			clusterProvider.updateComponentVersion(clusterCommandExecution.getManagedClusterId(), componentVersions);

		} catch (Exception exception) {
			// Any failure, including a missing file, malformed JSON or an error from the provider,
			// becomes an ApiException whose message shows the unresolved template path rather than
			// the resolved one.
			throw new ApiException("Unable to import component versions from %s".formatted(path), exception);
		}
	}
}
