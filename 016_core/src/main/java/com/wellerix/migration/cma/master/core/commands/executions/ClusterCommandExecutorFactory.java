/*
 * Spring service that holds every collaborator a cluster command executor needs and builds a fresh
 * ClusterCommandExecutor for each execution key. Dependencies arrive once through the constructor.
 * Each createClusterCommandExecutor call then copies them, with the key, into a new builder, so
 * executors share these collaborators but not state set on the executor itself. The Ansible
 * settings are read from ApplicationProperties at build time rather than stored in a field here.
 */
package com.wellerix.migration.cma.master.core.commands.executions;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.context.SourceContextManager;
import com.wellerix.migration.cma.master.commons.credentials.VaultConfigProvider;
import com.wellerix.migration.cma.master.commons.domain.commands.CommandFactory;
import com.wellerix.migration.cma.master.commons.quartz.SchedulerServiceProvider;
import com.wellerix.migration.cma.master.commons.server_actions.ServerActionFactory;
import com.wellerix.migration.cma.master.core.commands.ClusterCommandService;
import com.fasterxml.jackson.databind.ObjectMapper;

import javax.annotation.Nullable;

import org.springframework.stereotype.Service;

/**
 * Creates ClusterCommandExecutor for given key/job.
 */
@Service
public class ClusterCommandExecutorFactory {

    private final ClusterCommandExecutionService clusterCommandExecutionService;
    private final ClusterCommandService clusterCommandService;
    private final ServerActionFactory serverActionFactory;
    private final ApplicationProperties applicationProperties;
    private final ObjectMapper objectMapper;
    private final VaultConfigProvider vaultConfigProvider;
    private final SchedulerServiceProvider schedulerServiceProvider;
    private final CommandFactory commandFactory;
    private final SourceContextManager sourceContextManager;

    public ClusterCommandExecutorFactory(ClusterCommandExecutionService clusterCommandExecutionService,
            ClusterCommandService clusterCommandService, ServerActionFactory serverActionFactory,
            ApplicationProperties applicationProperties, ObjectMapper objectMapper,
            @Nullable VaultConfigProvider vaultConfigProvider, SchedulerServiceProvider schedulerServiceProvider,
            CommandFactory commandFactory, SourceContextManager sourceContextManager) {
        this.clusterCommandExecutionService = clusterCommandExecutionService;
        this.clusterCommandService = clusterCommandService;
        this.serverActionFactory = serverActionFactory;
        this.applicationProperties = applicationProperties;
        this.objectMapper = objectMapper;
        this.vaultConfigProvider = vaultConfigProvider;
        this.schedulerServiceProvider = schedulerServiceProvider;
        this.commandFactory = commandFactory;
        this.sourceContextManager = sourceContextManager;
    }

    /**
     * Creates ClusterCommandExecutor for given key.
     */
    public ClusterCommandExecutor createClusterCommandExecutor(ClusterCommandExecutionKey clusterCommandExecutionKey) {
        // Fails with an IllegalArgumentException rather than building an executor that has no
        // cluster command service.
        if (clusterCommandService == null) {
            throw new IllegalArgumentException("clusterCommandService must be specified");
        }
        // The same execution service instance is passed both as the execution provider and as the
        // command execution service. getAnsible() is called on each build, so each executor gets
        // whatever Ansible properties object is current at that moment.
        return ClusterCommandExecutor.builder().clusterCommandExecutionKey(clusterCommandExecutionKey)
                .clusterCommandExecutionProvider(clusterCommandExecutionService)
                .commandExecutionService(clusterCommandExecutionService).ansibleProperties(applicationProperties.getAnsible())
                .clusterCommandService(clusterCommandService).serverActionFactory(serverActionFactory)
                .objectMapper(objectMapper).vaultConfigProvider(vaultConfigProvider)
                .schedulerServiceProvider(schedulerServiceProvider).commandFactory(commandFactory)
                .sourceContextManager(sourceContextManager).build();
    }
}
