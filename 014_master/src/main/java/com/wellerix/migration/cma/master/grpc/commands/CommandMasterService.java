/*
 * Keeps a handler for each open agent command stream and pushes commands to agents over those
 * streams. Agents call command(), which puts a CommandRequestHandler into a shared list. The
 * handler removes itself through a callback when its stream ends or fails. sendCommand runs
 * asynchronously after the publishing transaction commits. It finds the agent that serves the
 * event's managed cluster, picks a connected and ready stream for it and writes one Command,
 * retrying a few times before it publishes a cancel request. On shutdown the outgoing half of each
 * open stream is completed.
 */
package com.wellerix.migration.cma.master.grpc.commands;

import com.wellerix.migration.cma.master.commons.commands.CancelCommandExecRequestEvent;
import com.wellerix.migration.cma.master.commons.commands.ClusterCommandAction;
import com.wellerix.migration.cma.master.commons.commands.ClusterCommandTypeId;
import com.wellerix.migration.cma.master.commons.commands.CommandExecRequestEvent;
import com.wellerix.migration.cma.master.commons.domain.instances.CmaAgentInstance;
import com.wellerix.migration.cma.master.commons.instances.CmaInstanceProvider;
import com.wellerix.migration.cma.master.core.commands.settings.ClusterCommandUserSettingService;
import com.wellerix.migration.cma.master_agent.v1.Command;
import com.wellerix.migration.cma.master_agent.v1.CommandRequest;
import com.wellerix.migration.cma.master_agent.v1.CommandResponse;
import com.wellerix.migration.cma.master_agent.v1.CommandServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.CommandSettings;
import com.wellerix.migration.cma.master_agent.v1.ManagedClusterId;
import com.wellerix.migration.cma.master_agent.v1.Setting;
import com.google.common.util.concurrent.Uninterruptibles;

import io.grpc.stub.ServerCallStreamObserver;
import io.grpc.stub.StreamObserver;

import jakarta.annotation.PreDestroy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.devh.boot.grpc.server.service.GrpcService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.sql.init.dependency.DependsOnDatabaseInitialization;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.scheduling.annotation.Async;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.event.TransactionalEventListener;

@Slf4j
@GrpcService
@DependsOnDatabaseInitialization
@ConditionalOnProperty(prefix = "cma.instance", name = "type",havingValue = "master")
@RequiredArgsConstructor
public class CommandMasterService extends CommandServiceGrpc.CommandServiceImplBase {

    /**
     * Gets additions from gRPC call threads, removals from handler callbacks and scans from the
     * async sender, so the list is wrapped in a synchronized view.
     */
    private final List<CommandRequestHandler> handlers = Collections.synchronizedList(new ArrayList<>());

    private final CmaInstanceProvider cmaInstanceProvider;
    private final ApplicationEventPublisher applicationEventPublisher;
    private final CommandStatusHandler commandStatusHandler;
    private final ClusterCommandUserSettingService clusterCommandUserSettingService;

    /**
     * Opens a command stream for a connecting CMA Agent and registers a handler for it.
     *
     * @param responseObserver stream used to push commands to the agent
     * @return CommandRequestHandler that handles command requests
     */
    @Override
    public StreamObserver<CommandRequest> command(StreamObserver<CommandResponse> responseObserver) {
        // gRPC passes each request message of this stream to the returned handler. The handler
        // stays in state INIT with no client id until the agent sends its instance id.
        return createCommandRequestHandler(responseObserver);
    }

    private CommandRequestHandler createCommandRequestHandler(StreamObserver<CommandResponse> responseObserver) {
        // this::removeHandler lets the handler take itself out of the list from onError or
        // onCompleted.
        var commandRequestHandler = new CommandRequestHandler(responseObserver, cmaInstanceProvider, commandStatusHandler, this::removeHandler);
        handlers.add(commandRequestHandler);
        return commandRequestHandler;
    }

    private void removeHandler(CommandRequestHandler commandRequestHandler) {
        // Matches by identity, not by client id. When an agent reconnects under the same id,
        // ending the old stream removes only the old handler. A second removal finds nothing and
        // logs the failure branch.
        boolean removed = handlers.removeIf(handler -> handler == commandRequestHandler);
        if (removed) {
            log.debug("removed handler with id: {}", commandRequestHandler.getClientId());
        } else {
            log.debug("failed to remove handler with id: {}", commandRequestHandler.getClientId());
        }
    }

    public List<CommandRequestHandler> getHandlers() {
        // Returns an immutable snapshot, so callers iterate without holding the list's lock and
        // are not affected by handlers that remove themselves in the meantime.
        return List.copyOf(handlers);
    }

    @PreDestroy
    public void close() {
        log.info("Closing CommandMasterService!");

        // Completes only the outgoing half of each stream. Each handler stays in the list until
        // its own onCompleted or onError runs.
        getHandlers().forEach(commandRequestHandler -> {
            log.info("Disconnecting CMA Agent {} ...", commandRequestHandler.getClientId());
            commandRequestHandler.getResponseObserver().onCompleted();
            log.info("Disconnected CMA Agent {} successfully!", commandRequestHandler.getClientId());
        });
        log.info("CommandMasterService is closed!");
    }

    @Async
    @TransactionalEventListener
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void sendCommand(CommandExecRequestEvent event) {
        try {
            // Resolved once, before any retry. If this lookup throws, control goes to the catch
            // and the command is cancelled.
            final CmaAgentInstance instance = cmaInstanceProvider.getCmaInstanceByManagedClusterId(event.managedClusterId());

            // Settings carried in the event take priority. A null or empty map falls back to the
            // settings stored for the execution id.
            var clusterCommandUserSettings = event.commandUserSettings() != null &&
                    !event.commandUserSettings().isEmpty() ?
                    event.commandUserSettings() : clusterCommandUserSettingService.getSettings(event.executionId());
            log.debug("clusterCommandUserSettings: {}", clusterCommandUserSettings);
            // The lambdas below must change the counter, so it is held in an AtomicInteger. They
            // run on this same thread.
            AtomicInteger attempt = new AtomicInteger();

            // Trace with MAX_RETRY_COUNT 3: after the increment the attempts are 1, 2 and 3. A
            // miss on attempt 1 or 2 only sleeps 500 ms. A miss on attempt 3 publishes the cancel.
            // The third lookup therefore happens about one second after the first.
            while (attempt.getAndIncrement() < MAX_RETRY_COUNT) {
                // A handler qualifies only if it belongs to the resolved agent instance, has
                // registered (CONNECTED) and has a transport ready for writes. If several qualify,
                // for example an old and a new stream of one agent, the first in list order wins.
                getHandlers().stream()
                        .filter(commandRequestHandler -> Objects.equals(instance.getId(), commandRequestHandler.getClientId()))
                        .filter(commandRequestHandler -> commandRequestHandler.getState() == CommandRequestHandler.State.CONNECTED)
                        .filter(commandRequestHandler -> ((ServerCallStreamObserver<CommandResponse>) commandRequestHandler.getResponseObserver()).isReady())
                        .findFirst()
                        .ifPresentOrElse(commandRequestHandler -> {
                            log.trace("sending command {} to the agent {} ", event.sourceCommandTypeId(), instance.getId());

                            // Null-valued settings are dropped because protobuf builders reject
                            // nulls. For the same reason the transition ids below are set only
                            // when present.
                            var settingsBuilder = CommandSettings.newBuilder()
                                    .addAllSettings(clusterCommandUserSettings.entrySet().stream()
                                            .filter(entry -> entry.getValue() != null)
                                            .map(entry -> Setting.newBuilder()
                                                    .setKey(entry.getKey())
                                                    .setValue(entry.getValue())
                                                    .build())
                                            .toList()
                                    );
                            if (event.transitionId() != null) {
                                settingsBuilder.setTransitionId(event.transitionId());
                            }
                            if (event.transitionStepId() != null) {
                                settingsBuilder.setTransitionStepId(event.transitionStepId());
                            }

                            // Each send gets a fresh random command id. A missing execution id is
                            // sent as 0, and a missing action is sent as START.
                            CommandResponse commandResponse =
                                    CommandResponse.newBuilder()
                                            .setCommand(
                                                    Command.newBuilder()
                                                            .setId(UUID.randomUUID().toString())
                                                            .setExecutionId(Optional.ofNullable(event.executionId()).orElse(0L))
                                                            .setCommandType(event.sourceCommandTypeId())
                                                            .setCommandAction(Optional.ofNullable(event.commandAction())
                                                                    .orElse(ClusterCommandAction.START)
                                                                    .name())
                                                            .setManagedClusterId(
                                                                    ManagedClusterId.newBuilder()
                                                                            .setServerId(event.managedClusterId().getServerId())
                                                                            .setClusterId(event.managedClusterId().getClusterId())
                                                                            .build()
                                                            )
                                                            .setCommandSettings(
                                                                    settingsBuilder.build()
                                                            )
                                                            .build()
                                            )
                                            .build();

                            // Goes through the handler's synchronized send, so commands sent
                            // concurrently to the same agent do not interleave on its stream.
                            commandRequestHandler.send(commandResponse);
                            // Raises the counter to the limit so the while check fails next time.
                            // The sleep below still runs once, because 3 <= 3.
                            attempt.set(MAX_RETRY_COUNT);
                        }, () -> {

                            log.error("No commandHandler found to send the {} command to the agent (id: {})",
                                    event.sourceCommandTypeId(),
                                    instance.getId());

                            // Only the miss on the last attempt cancels. Earlier misses fall
                            // through to the sleep and are retried.
                            if (attempt.get() >= MAX_RETRY_COUNT) {
                                cancelUnlessAbort(event);
                            }
                        });

                if (attempt.get() <= MAX_RETRY_COUNT) {
                    Uninterruptibles.sleepUninterruptibly(RETRY_INTERVAL_MS, TimeUnit.MILLISECONDS);

                }
            }
        } catch (Exception e) {
            log.error("Failed to send command {} to the CMA Agent {} for managed cluster {}",
                    event.sourceCommandTypeId(),
                    event.managedClusterId(),
                    event.executionId(),
                    e);
            // Any exception from the instance lookup, the settings service or the send ends the
            // retries and cancels the command, unless the command is itself an abort.
            cancelUnlessAbort(event);
        }
    }

    /**
     * A command that can't be sent is cancelled; an abort that can't be sent cancels nothing more
     * (cancelling sends an abort again).
     */
    private void cancelUnlessAbort(CommandExecRequestEvent event) {
        // Compares the event's type id string with the abort type. For an abort, nothing is
        // published.
        if (!event.sourceCommandTypeId().equals(ClusterCommandTypeId.ABORT_COMMAND.type)) {
            applicationEventPublisher.publishEvent(
                    CancelCommandExecRequestEvent.builder()
                            .source(this)
                            .managedClusterId(event.managedClusterId())
                            .executionId(event.executionId())
                            .build());
        }
    }

    /**
     * Maximum number of retries to send a command
     */
    private static final int MAX_RETRY_COUNT = 3;

    /**
     * Interval between retries in milliseconds
     */
    private static final int RETRY_INTERVAL_MS = 500;
}
