/*
 * Runs the agent's startup sequence in a fixed order. It creates the local instance and exchanges
 * instance records with the master. It then connects the command and feature flag clients and
 * synchronizes cluster commands. Next it starts the command status sender job and finally
 * registers the cluster. The first exception from any step stops the rest, and the failure is only
 * logged, never rethrown.
 */
package com.wellerix.migration.cma.agent.core.instances;

import com.wellerix.migration.cma.agent.core.commands.ClusterCommandSynchronizer;
import com.wellerix.migration.cma.agent.core.commands.CommandMasterClient;
import com.wellerix.migration.cma.agent.core.commands.CommandStatusSenderJobInitializer;
import com.wellerix.migration.cma.agent.core.featureflags.FeatureFlagMasterClient;
import com.wellerix.migration.cma.agent.core.servers.ClusterRegistrationException;
import com.wellerix.migration.cma.agent.core.servers.ClusterRegistrator;
import com.wellerix.migration.cma.master.core.instances.CmaInstanceService;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor
@Slf4j
public class ConnectionInitializer {

    private final CmaInstanceService cmaInstanceService;

    private final InstanceMasterClient instanceMasterClient;

    private final CommandMasterClient commandMasterClient;

    private final FeatureFlagMasterClient featureFlagMasterClient;

    private final ClusterRegistrator clusterRegistrator;

    private final CommandStatusSenderJobInitializer commandStatusSenderJobInitializer;

    private final ClusterCommandSynchronizer clusterCommandSynchronizer;

    /**
     * Under Spring's async proxy the caller returns at once and the sequence runs on another
     * thread, so its errors can only show up in the log.
     */
    @Async
    public void initialize() {
        try {
            LOGGER.info("initialize cma instance");
            // Runs before the master exchange so that a local instance exists before anything is
            // sent to the master.
            cmaInstanceService.createInitialInstance();
            instanceMasterClient.initInstances();
            commandMasterClient.connect();
            featureFlagMasterClient.connect();
            LOGGER.info("CMA instance initialized and connected to the master successfully.");
            // Command synchronization and the status sender job only start after both master
            // connections are open.
            clusterCommandSynchronizer.synchronizeClusterCommands();
            commandStatusSenderJobInitializer.initialize();
            clusterRegistrator.register();
        } catch (ClusterRegistrationException e) {
            LOGGER.error("Cluster registration failed: {}", e.getMessage(), e);
        } catch (Exception e) {
            LOGGER.error("An error occurred while initializing the connection: {}", e.getMessage(), e);
        }
    }
}
