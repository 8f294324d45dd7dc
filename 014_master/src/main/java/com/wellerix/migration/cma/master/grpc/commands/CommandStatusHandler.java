/*
 * Turns status traffic from agents into cache updates and follow-up events. Status batches go
 * straight into CommandStatusCache. An acknowledgement is recorded as IN_PROGRESS with a log line.
 * A command error is recorded as FAILED. It is then either published as a server-sent error event,
 * for refresh-cluster commands, or turned into a cancel request for the execution.
 */
package com.wellerix.migration.cma.master.grpc.commands;

import com.wellerix.migration.cma.master.commons.commands.CancelCommandExecRequestEvent;
import com.wellerix.migration.cma.master.commons.commands.ClusterCommandTypeId;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecutionState;
import com.wellerix.migration.cma.master.commons.sse.EventType;
import com.wellerix.migration.cma.master.commons.sse.SseEvent;
import com.wellerix.migration.cma.master_agent.v1.CommandAck;
import com.wellerix.migration.cma.master_agent.v1.CommandError;
import com.wellerix.migration.cma.master_agent.v1.CommandStatus;
import com.wellerix.migration.cma.master_agent.v1.CommandStatusRequest;

import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@RequiredArgsConstructor
public class CommandStatusHandler {

    private final ApplicationEventPublisher applicationEventPublisher;
    private final CommandStatusCache commandStatusCache;

    public void handle(CommandStatusRequest request) {
        // An empty batch is dropped here before it reaches the cache.
        if (request.getCommandStatusCount() == 0) {
            log.warn("Received empty CommandStatusRequest, nothing to process.");
            return;
        }

        commandStatusCache.put(request.getExecutionId(), request.getCommandStatusList());
    }

    public void handle(String clientId, CommandAck commandAck) {
        log.info("Received command acknowledgment from client {}: {}", clientId, commandAck);
        // Acks whose execution id is 0 or less are only logged, and nothing is cached for them.
        if (commandAck.getExecutionId() > 0L) {
            // The log line ends with %n, the platform line separator, so acks appended to the same
            // execution's output stay on separate lines.
            var commandStatus = CommandStatus.newBuilder()
                    .setCommandState(ClusterCommandExecutionState.IN_PROGRESS.name())
                    .setOutputLog("Command execution acknowledged by client %s%n".formatted(clientId))
                    .build();

            log.trace("Updating command status for execution ID {}: {}",
                    commandAck.getExecutionId(),
                    commandStatus
            );

            commandStatusCache.put(commandAck.getExecutionId(), commandStatus);
        }
    }

    public void handle(CommandError commandError) {
        // Prefixed text for the cache's error log. The SSE path builds its own message without the
        // prefix.
        final String errorMessage = switch (commandError.getErrorCase()) {
            case ERROR_MESSAGE -> "Command execution failed with error message: " + commandError.getErrorMessage();
            case VALIDATION_CODE -> "Command execution failed with validation code: " + commandError.getValidationCode().name();
            default -> "Command execution failed with unknown error case: " + commandError.getErrorCase();
        };

        // FAILED is terminal in the cache, so later reports for this execution cannot move it
        // back.
        commandStatusCache.put(commandError.getExecutionId(),
                CommandStatus.newBuilder()
                        .setCommandState(ClusterCommandExecutionState.FAILED.name())
                        .setErrorLog(errorMessage)
                        .build()
        );

        // Refresh-cluster errors only raise an event. No cancel is published for them.
        if (Objects.equals(commandError.getCommandType(), ClusterCommandTypeId.REFRESH_CLUSTER.type)) {
            abortRefreshClusterCommand(commandError);
        } else {
            // abort the command execution
            var managedServerId = commandError.getManagedClusterId().getServerId();
            var managedClusterId = commandError.getManagedClusterId().getClusterId();
            abortCommandExecution(managedServerId, managedClusterId, commandError);
        }
    }

    /**
     * Sends the raw message, or the mapped text of the validation code, as the payload of a
     * CLUSTER_SERVICE_VERSION_ERROR event.
     */
    private void abortRefreshClusterCommand(CommandError commandError) {
        final String errorMessage = switch (commandError.getErrorCase()) {
            case ERROR_MESSAGE -> commandError.getErrorMessage();
            case VALIDATION_CODE -> CommandValidationCodeMapper.toErrorMessage(commandError.getValidationCode());
            default -> "Invalid error case: " + commandError.getErrorCase();
        };
        applicationEventPublisher.publishEvent(SseEvent.builder()
                .source(this)
                .eventType(EventType.CLUSTER_SERVICE_VERSION_ERROR)
                .payload(errorMessage)
                .build());
    }

    /**
     * Builds the cluster key from the server and cluster ids carried in the error. The cancel
     * request has the same shape as the one CommandMasterService publishes when a send fails.
     */
    private void abortCommandExecution(Long managedServerId, String managedClusterId, CommandError commandError) {
        applicationEventPublisher.publishEvent(CancelCommandExecRequestEvent.builder()
                .source(this)
                .managedClusterId(ManagedClusterPK.builder()
                        .serverId(managedServerId)
                        .clusterId(managedClusterId)
                        .build())
                .executionId(commandError.getExecutionId())
                .build());
    }
}
