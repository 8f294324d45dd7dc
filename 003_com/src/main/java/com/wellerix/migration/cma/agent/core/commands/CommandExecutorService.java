/*
 * Turns commands received from the master into local actions on managed clusters. startCommand
 * routes each command by its type. A type claimed by the extension registry goes to the extension
 * executor, after an execution record is saved. A refresh type refreshes the cluster, an abort
 * type stops the matching scheduled executor job, and any other type is published as a
 * ClusterCommandExecRequest application event for listeners to run. stopCommand publishes a cancel
 * event instead. Exceptions are not caught here: they reach the caller, which reports them back to
 * the master.
 */
package com.wellerix.migration.cma.agent.core.commands;

import com.wellerix.migration.cma.agent.core.clusters.ManagedClusterService;
import com.wellerix.migration.cma.agent.core.servers.ClusterService;
import com.wellerix.migration.cma.agent.extension.AgentExtensionRegistry;
import com.wellerix.migration.cma.agent.extension.commands.ExtensionCommandExecutorService;
import com.wellerix.migration.cma.master.commons.clusters.executions.ClusterCommandExecRequest;
import com.wellerix.migration.cma.master.commons.commands.CancelCommandExecRequestEvent;
import com.wellerix.migration.cma.master.commons.commands.ClusterCommandTypeId;
import com.wellerix.migration.cma.master.commons.commands.settings.ClusterCommandUserSettingView;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.quartz.CancelJob;
import com.wellerix.migration.cma.master.commons.utils.SchedulerUtils;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionService;
import com.wellerix.migration.cma.master.core.quartz.SchedulerService;
import com.wellerix.migration.cma.master_agent.v1.Command;
import com.wellerix.migration.cma.master_agent.v1.Setting;

import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class CommandExecutorService {

  private static final Logger LOGGER = LoggerFactory.getLogger(CommandExecutorService.class);

  private final ManagedClusterService managedClusterService;

  private final ClusterService clusterService;

  private final ApplicationEventPublisher applicationEventPublisher;

  private final SchedulerService schedulerService;

  private final AgentExtensionRegistry agentExtensionRegistry;

  private final ExtensionCommandExecutorService extensionCommandExecutorService;

  /**
   * Used only on the extension path, to persist the execution record before the extension runs.
   */
  private final ClusterCommandExecutionService clusterCommandExecutionService;

  public void startCommand(Command command) {
    LOGGER.info("Starting command: {}", command);
    // The extension check runs before ClusterCommandTypeId.fromString, so a type the registry
    // claims never reaches the built-in switch.
    if (agentExtensionRegistry.isExtensionCommandType(command.getCommandType())) {
      executeExtensionCommand(command);
      return;
    }
    switch (ClusterCommandTypeId.fromString(command.getCommandType())) {
      case REFRESH_CLUSTER:
        refreshCluster(command);
        break;
      case ABORT_COMMAND:
        abortCommand(command);
        break;
      // Every other built-in type is handed off by event publication, so returning from here means
      // only that publishEvent returned, not that the command finished.
      default:
        executeClusterCommand(command);
    }
  }

  /**
   * Stops a scheduled executor job. The key combines the managed cluster key's string form with
   * the execution id, so it must match the key SchedulerUtils.createClusterCommandExecutorJobKey
   * produced when the job was scheduled. When the guard below does not hold, nothing is stopped
   * and no exception is raised.
   */
  private void abortCommand(Command command) {
    ManagedClusterPK selfManagedClusterId = ManagedClusterPK.builder()
        .clusterId(command.getManagedClusterId().getClusterId())
        .serverId(command.getManagedClusterId().getServerId())
        .build();
    if (
        Objects.equals(selfManagedClusterId.getClusterId(), command.getManagedClusterId().getClusterId()) &&
        Objects.equals(selfManagedClusterId.getServerId(),
            Long.valueOf(command.getManagedClusterId().getServerId()))
    ) {
      LOGGER.info("Aborting command: {}", command);
      schedulerService.stopCommandExecutorJob(
          CancelJob.builder()
              .source(this)
              .jobKey(
                  SchedulerUtils.createClusterCommandExecutorJobKey(
                      selfManagedClusterId.toString(),
                      command.getExecutionId()
                  ))
              .build()
      );
    }
  }

  public void stopCommand(Command command) {
    LOGGER.info("Stopping command: {}", command);
    cancelClusterCommand(command);
  }

  private void refreshCluster(Command command) {
    LOGGER.info("Refreshing cluster");
    // The server and cluster ids passed to the refresh come from the stored ManagedCluster, not
    // from the command.
    ManagedCluster source = managedClusterService.getManagedCluster(
      ManagedClusterPK.builder()
        .clusterId(command.getManagedClusterId().getClusterId())
        .serverId(command.getManagedClusterId().getServerId())
        .build()
    );
    clusterService.refreshCluster(source.getServerId(), source.getClusterId());
  }

  /**
   * Builds the execution request for a built-in command type and publishes it as an event. Each
   * setting in the command becomes one ClusterCommandUserSettingView tagged with the cluster's
   * type name and the command type. For example, settings a=1 and b=2 give two views.
   */
  private void executeClusterCommand(Command command) {
    LOGGER.info("Executing cluster command: {}", command);
    var managedCluster = managedClusterService.getManagedCluster(
            ManagedClusterPK.builder()
                    .clusterId(command.getManagedClusterId().getClusterId())
                    .serverId(command.getManagedClusterId().getServerId())
                    .build()
    );

    var execRequest = ClusterCommandExecRequest.builder()
            .executionId(command.getExecutionId())
            .managedClusterId(managedCluster.getManagedClusterId())
            .commandTypeId(command.getCommandType())
            .transitionId(command.getCommandSettings().hasTransitionId() ? command.getCommandSettings().getTransitionId() : null)
            .transitionStepId(command.getCommandSettings().hasTransitionStepId() ? command.getCommandSettings().getTransitionStepId() : null)
            .clusterCommandUserSettings(command.getCommandSettings().getSettingsList().stream().map(entry ->
                    ClusterCommandUserSettingView.builder()
                            .clusterTypeId(managedCluster.getClusterTypeId().name())
                            .sourceCommandTypeId(command.getCommandType())
                            .key(entry.getKey())
                            .value(entry.getValue())
                            .build()).toList())
            .build();

    applicationEventPublisher.publishEvent(execRequest);
  }

  private void executeExtensionCommand(Command command) {
    LOGGER.info("Executing extension command: type={}, executionId={}",
        command.getCommandType(), command.getExecutionId());

    var managedCluster = managedClusterService.getManagedCluster(
        ManagedClusterPK.builder()
            .clusterId(command.getManagedClusterId().getClusterId())
            .serverId(command.getManagedClusterId().getServerId())
            .build()
    );

    // Unlike the built-in path, this request carries no transition ids or user settings; the
    // record is saved with an empty map.
    var execRequest = ClusterCommandExecRequest.builder()
        .executionId(command.getExecutionId())
        .managedClusterId(managedCluster.getManagedClusterId())
        .commandTypeId(command.getCommandType())
        .build();

    // The execution record must exist before the extension runs. If saving fails, the extension is
    // never run. The failure is thrown on to the caller, so the command is not treated as started.
    try {
      clusterCommandExecutionService.saveClusterCommandExecution(
          execRequest, managedCluster, Map.of());
    } catch (Exception e) {
      LOGGER.error(
          "Failed to create ClusterCommandExecution record for extension command: type={}, executionId={}",
          command.getCommandType(), command.getExecutionId(), e);
      throw new IllegalStateException(
          "Failed to create ClusterCommandExecution record for extension command: type="
              + command.getCommandType() + ", executionId=" + command.getExecutionId(), e);
    }

    // Collectors.toMap throws IllegalStateException on a duplicate key, so a command that repeats
    // a setting key fails here, after its execution record has been saved.
    Map<String, String> settings = command.getCommandSettings().getSettingsList().stream()
        .collect(Collectors.toMap(Setting::getKey, Setting::getValue));
    extensionCommandExecutorService.execute(
        command.getCommandType(), command.getExecutionId(), settings);
  }

  /**
   * Only publishes a CancelCommandExecRequestEvent for the execution on the looked-up cluster.
   * Stopping the actual work is left to whatever listens for that event.
   */
  private void cancelClusterCommand(Command command) {
    var managedCluster = managedClusterService.getManagedCluster(
            ManagedClusterPK.builder()
                    .clusterId(command.getManagedClusterId().getClusterId())
                    .serverId(command.getManagedClusterId().getServerId())
                    .build()
    );

    LOGGER.info("Cancelling command execution for command: {} on managed cluster: {}", command, managedCluster.getManagedClusterId());

    applicationEventPublisher.publishEvent(
            CancelCommandExecRequestEvent.builder()
                    .executionId(command.getExecutionId())
                    .managedClusterId(managedCluster.getManagedClusterId())
                    .build()
    );
  }
}
