/*
 * Builds the CommandRequest messages the agent sends back about a received command. These are a
 * CommandError with a validation code, a CommandError with an exception message, or a CommandAck.
 * Each copies the execution id and command type so the master can match the reply to its command.
 */
package com.wellerix.migration.cma.agent.core.commands;

import com.wellerix.migration.cma.master_agent.v1.Command;
import com.wellerix.migration.cma.master_agent.v1.CommandAck;
import com.wellerix.migration.cma.master_agent.v1.CommandError;
import com.wellerix.migration.cma.master_agent.v1.CommandRequest;
import com.wellerix.migration.cma.master_agent.v1.CommandValidationCode;

public class CommandRequestMapper {

  /**
   * Package-private, since the class exposes only static builders.
   */
  CommandRequestMapper() {
  }

  /**
   * Used for a rejected command. It carries the command action and validation code but no error
   * message.
   */
  public static CommandRequest create(Command command, CommandValidationCode commandValidationCode) {
    return CommandRequest.newBuilder()
        .setCommandError(CommandError.newBuilder()
            .setExecutionId(command.getExecutionId())
            .setCommandType(command.getCommandType())
            .setCommandAction(command.getCommandAction())
            .setValidationCode(commandValidationCode)
            .setManagedClusterId(command.getManagedClusterId())
            .build())
        .build();
  }

  /**
   * Protobuf setters reject null, so an exception whose getMessage is null is reported by its
   * string form instead.
   */
  public static CommandRequest create(Command command, Exception e) {
    // This variant sets neither the command action nor a validation code, only the message and
    // cluster id.
    return CommandRequest.newBuilder()
        .setCommandError(CommandError.newBuilder()
            .setExecutionId(command.getExecutionId())
            .setCommandType(command.getCommandType())
            .setErrorMessage(e.getMessage() != null ? e.getMessage() : e.toString())
            .setManagedClusterId(command.getManagedClusterId())
            .build())
        .build();
  }

  /**
   * An ack carries only the execution id and command type, with no cluster id.
   */
  public static CommandRequest createAck(Command command) {
    return CommandRequest.newBuilder()
        .setCommandAck(CommandAck.newBuilder()
            .setExecutionId(command.getExecutionId())
            .setCommandType(command.getCommandType())
            .build())
        .build();
  }
}
