/*
 * Receives commands from the master's stream and replies on the request stream set by the client.
 * Each command is checked field by field, and the first failing check is sent back as an error.
 * Otherwise the action selects start or stop on CommandExecutorService, followed by an ack on
 * success or an error with the exception message on failure. When the stream errors or completes,
 * the reconnect handler runs unless the disconnected flag shows the agent closed the stream
 * itself.
 */
package com.wellerix.migration.cma.agent.core.commands;

import com.wellerix.migration.cma.master.commons.commands.ClusterCommandAction;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.instances.CmaInstanceProvider;
import com.wellerix.migration.cma.master_agent.v1.Command;
import com.wellerix.migration.cma.master_agent.v1.CommandRequest;
import com.wellerix.migration.cma.master_agent.v1.CommandResponse;
import com.wellerix.migration.cma.master_agent.v1.CommandValidationCode;

import io.grpc.stub.StreamObserver;

import java.util.Set;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.experimental.FieldDefaults;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@FieldDefaults(level = AccessLevel.PRIVATE)
@RequiredArgsConstructor
@Getter
public class CommandResponseObserver implements StreamObserver<CommandResponse> {

  private static final Logger LOGGER = LoggerFactory.getLogger(CommandResponseObserver.class);

  private final CommandExecutorService commandExecutorService;

  private final CmaInstanceProvider cmaInstanceProvider;

  private final ReConnectHandler reConnectHandler;

  /**
   * Replaced by the client on every connect; it stays null until the first connect.
   */
  @Setter
  private StreamObserver<CommandRequest> requestObserver;

  /**
   * Volatile because the client's shutdown writes it while gRPC callback threads read it.
   */
  protected volatile boolean disconnected;

  @Override
  public void onNext(CommandResponse commandResponse) {
    processCommand(commandResponse.getCommand());
  }

  private void processCommand(Command command) {
    // Optional.or is lazy, so a later validator runs only when every earlier one returned empty,
    // and only the first failing code is sent. If both the execution id and the action are
    // rejected, only the execution id code goes back.
    CommandValidator.validateExecutionId(command.getExecutionId())
        .or(() -> CommandValidator.validateCommandType(command.getCommandType()))
        .or(() -> CommandValidator.validateCommandAction(command.getCommandAction()))
        .or(() -> CommandValidator.validateManagedClusterId(command.getManagedClusterId(),
            getManagedClusterIds()))
        .ifPresentOrElse(
            validationCode ->
                requestObserver.onNext(CommandRequestMapper
                    .create(command, validationCode)),
            () -> {
              // Any parsed action other than START or STOP gets an INVALID_COMMAND_ACTION error
              // reply.
              ClusterCommandAction action = ClusterCommandAction.fromString(command.getCommandAction());
              if (action == ClusterCommandAction.START) {
                LOGGER.debug("Received command: id={}, type={}, action={}", command.getId(),
                    command.getCommandType(), command.getCommandAction());
                startCommand(command);
              } else if (action == ClusterCommandAction.STOP) {
                stopCommand(command);
              } else {
                LOGGER.warn("Received unsupported command: id={}, type={}, action={}", command.getId(),
                    command.getCommandType(), command.getCommandAction());
                this.requestObserver.onNext(
                    CommandRequestMapper.create(command,
                        CommandValidationCode.VALIDATION_CODE_INVALID_COMMAND_ACTION));
              }
            });
  }

  /**
   * The ack is sent only after the executor returns. Any exception, including a failed save of an
   * extension execution record, becomes an error reply and is not rethrown, so the stream stays
   * open.
   */
  private void startCommand(Command command) {
    try {
      commandExecutorService.startCommand(command);
      requestObserver.onNext(CommandRequestMapper.createAck(command));
    } catch (Exception e) {
      LOGGER.error("Failed to start command", e);
      requestObserver.onNext(CommandRequestMapper.create(command, e));
    }
  }

  private void stopCommand(Command command) {
    try {
      commandExecutorService.stopCommand(command);
      requestObserver.onNext(CommandRequestMapper.createAck(command));
    } catch (Exception e) {
      LOGGER.error("Failed to stop command", e);
      requestObserver.onNext(CommandRequestMapper.create(command, e));
    }
  }

  /**
   * Read for every command, so validation uses the clusters the current instance manages at that
   * moment.
   */
  private Set<ManagedClusterPK> getManagedClusterIds() {
    return cmaInstanceProvider.getCurrentCmaInstance().getManagedClusterIds();
  }

  @Override
  public void onError(Throwable throwable) {
    // The handler runs on this callback thread and blocks it until a new connection is made.
    LOGGER.info("Received error from CMA Master", throwable);
    if (!disconnected) {
      reConnectHandler.connect();
    }
  }

  @Override
  public void onCompleted() {
    LOGGER.trace("CMA Master is disconnected");
    if (!disconnected) {
      reConnectHandler.connect();
    }
  }
}
