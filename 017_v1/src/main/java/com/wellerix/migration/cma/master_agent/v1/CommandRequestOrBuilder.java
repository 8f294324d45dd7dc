package com.wellerix.migration.cma.master_agent.v1;

import com.google.protobuf.MessageOrBuilder;

/**
 * This is the read-only view shared by a CommandRequest and its builder, so callers can inspect
 * either without building.
 */
public interface CommandRequestOrBuilder extends
    MessageOrBuilder {

  /**
   * <code>.cma.master_agent.v1.CmaInstanceId instance_id = 1;</code>
   */
  boolean hasInstanceId();
  /**
   * <code>.cma.master_agent.v1.CmaInstanceId instance_id = 1;</code>
   */
  CmaInstanceId getInstanceId();
  /**
   * <code>.cma.master_agent.v1.CmaInstanceId instance_id = 1;</code>
   */
  CmaInstanceIdOrBuilder getInstanceIdOrBuilder();

  /**
   * <code>.cma.master_agent.v1.CommandAck command_ack = 2;</code>
   */
  boolean hasCommandAck();
  /**
   * <code>.cma.master_agent.v1.CommandAck command_ack = 2;</code>
   */
  CommandAck getCommandAck();
  /**
   * <code>.cma.master_agent.v1.CommandAck command_ack = 2;</code>
   */
  CommandAckOrBuilder getCommandAckOrBuilder();

  /**
   * <code>.cma.master_agent.v1.CommandError command_error = 3;</code>
   */
  boolean hasCommandError();
  /**
   * <code>.cma.master_agent.v1.CommandError command_error = 3;</code>
   */
  CommandError getCommandError();
  /**
   * <code>.cma.master_agent.v1.CommandError command_error = 3;</code>
   */
  CommandErrorOrBuilder getCommandErrorOrBuilder();

  /**
   * Only one of instance_id, command_ack or command_error can be set at a time. Setting one clears
   * the others, and this reports which one is present, or none.
   */
  public CommandRequest.RequestCase getRequestCase();
}
