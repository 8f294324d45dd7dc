/*
 * Spring service that builds a new executor on each call, choosing the source or target subclass
 * by cluster class id. Both subclasses receive the same shared dependencies plus their own
 * execution service.
 */
package com.wellerix.migration.cma.core.commands.executions;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.commons.clusters.ClusterClassId;
import com.wellerix.migration.cma.commons.credentials.VaultConfigProvider;
import com.wellerix.migration.cma.commons.server_actions.ServerActionFactory;
import com.wellerix.migration.cma.core.commands.ClusterCommandService;
import com.wellerix.migration.cma.core.sources.executions.SourceCommandExecutionService;
import com.wellerix.migration.cma.core.sources.executions.SourceCommandExecutor;
import com.wellerix.migration.cma.core.targets.executions.TargetCommandExecutionService;
import com.wellerix.migration.cma.core.targets.executions.TargetCommandExecutor;
import com.fasterxml.jackson.databind.ObjectMapper;

import javax.annotation.Nullable;

import org.springframework.stereotype.Service;

@Service
public class ClusterCommandExecutorFactory {

	private final SourceCommandExecutionService sourceCommandExecutionService;

	private final TargetCommandExecutionService targetCommandExecutionService;

	private final ClusterCommandService clusterCommandService;

	private final ServerActionFactory serverActionFactory;

	private final ApplicationProperties applicationProperties;

	private final ObjectMapper objectMapper;

	/**
	 * May be null; it is passed through unchanged to whichever executor is built.
	 */
	private final VaultConfigProvider vaultConfigProvider;

	public ClusterCommandExecutorFactory(SourceCommandExecutionService sourceCommandExecutionService,
										 TargetCommandExecutionService targetCommandExecutionService,
										 ClusterCommandService clusterCommandService,
										 ServerActionFactory serverActionFactory,
										 ApplicationProperties applicationProperties,
										 ObjectMapper objectMapper,
										 @Nullable VaultConfigProvider vaultConfigProvider) {
		this.sourceCommandExecutionService = sourceCommandExecutionService;
		this.targetCommandExecutionService = targetCommandExecutionService;
		this.clusterCommandService = clusterCommandService;
		this.serverActionFactory = serverActionFactory;
		this.applicationProperties = applicationProperties;
		this.objectMapper = objectMapper;
		this.vaultConfigProvider = vaultConfigProvider;
	}

	/**
	 * Returns a new, unshared instance, so the per-run state in ClusterCommandExecutor is not
	 * shared between callers.
	 */
	public ClusterCommandExecutor<?, ?> createClusterCommandExecutor(ClusterClassId clusterClassId) {
		// Checked up front because a switch on a null enum would throw NullPointerException
		// instead of this clearer message.
		if (clusterClassId == null) {
			throw new IllegalArgumentException("clusterClassId must be specified");
		}
		ClusterCommandExecutor<?, ?> executor;

		// Only SOURCE and TARGET are supported; SOURCE uses the source execution service and
		// TARGET the target one, and any other constant reaches the default branch.
		switch (clusterClassId) {
			case SOURCE:
				executor = new SourceCommandExecutor(
						sourceCommandExecutionService,
						applicationProperties,
						clusterCommandService,
						serverActionFactory,
						objectMapper,
						vaultConfigProvider);
				break;
			case TARGET:
				executor = new TargetCommandExecutor(
						targetCommandExecutionService,
						applicationProperties,
						clusterCommandService,
						serverActionFactory,
						objectMapper,
						vaultConfigProvider);
				break;
			// Any ClusterClassId constant without a case here fails at runtime rather than
			// returning null.
			default: throw new IllegalStateException("Unexpected value: " + clusterClassId);
		}
		return executor;
	}
}
