/*
 * Sends command execution status events to the master over one gRPC client stream per
 * sendCommandState call. Events are grouped by execution ID, each group is cut into chunks of
 * partitionSize, and every chunk goes out as one CommandStatusRequest on the shared request
 * stream. The stream is then completed and the call waits on its response observer, turning a send
 * failure or an error reported to that observer into SaveCommandStatusException.
 */
package com.wellerix.migration.cma.agent.core.commands;

import com.wellerix.migration.cma.agent.extension.commands.CommandStatusSender;
import com.wellerix.migration.cma.master.commons.commands.CommandExecStatusEvent;
import com.wellerix.migration.cma.master_agent.v1.CommandStateServiceGrpc.CommandStateServiceStub;
import com.wellerix.migration.cma.master_agent.v1.CommandStatus;
import com.wellerix.migration.cma.master_agent.v1.CommandStatusRequest;
import com.wellerix.migration.cma.master_agent.v1.CommandStatusRequest.Builder;

import io.grpc.stub.StreamObserver;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import net.devh.boot.grpc.client.inject.GrpcClient;

import org.apache.commons.collections4.ListUtils;
import org.springframework.stereotype.Component;

@Component
@Slf4j
public class CommandStatusMasterClient implements CommandStatusSender {
  private final CommandStateServiceStub commandStateServiceStub;

  /**
   * Maximum statuses per request; CommandStatusProperties turns null or non-positive values into
   * 100, so it is at least 1, as ListUtils.partition requires.
   */
  @Getter
  private final int partitionSize;

  public CommandStatusMasterClient(@GrpcClient("cma-master") CommandStateServiceStub commandStateServiceStub,
      CommandStatusProperties commandStatusProperties) {
    this.commandStateServiceStub = commandStateServiceStub;
    this.partitionSize = commandStatusProperties.partitionSize();
  }

  @Override
  public void sendCommandState(List<CommandExecStatusEvent> commandExecutionStatus) {
    // Returns before a stream is opened, so an empty batch makes no call to the master.
    if (commandExecutionStatus == null || commandExecutionStatus.isEmpty()) {
      LOGGER.warn("No command status events to save.");
      return;
    }
    SaveCommandStatusResponseObserver saveCommandStateServiceResponseObserver = SaveCommandStatusResponseObserverFactory
        .create();

    final StreamObserver<CommandStatusRequest> requestStreamObserver = commandStateServiceStub
        .saveCommandState(saveCommandStateServiceResponseObserver);

    // Group commandExecutionStatus by execution ID; all groups are sent over the same stream
    commandExecutionStatus.stream()
            .collect(Collectors.groupingBy(CommandExecStatusEvent::executionId))
            .forEach((executionId, eventsForExecution) -> {
              LOGGER.trace("Sending {} command status events for execution ID: {}", eventsForExecution.size(), executionId);
              try {
                sendCommandStatusEvents(requestStreamObserver, executionId, eventsForExecution);
              } catch (Exception e) {
                LOGGER.error("Failed to send command status for execution ID {}: {}", executionId, e.getMessage(), e);
                // Failing the request stream cancels the call; the exception then leaves forEach,
                // so the remaining groups, onCompleted and awaitCompletion are all skipped.
                requestStreamObserver.onError(e);
                throw new SaveCommandStatusException(executionId, e);
              }
            });

    requestStreamObserver.onCompleted();
    LOGGER.trace("All command status events published, waiting for response observer to complete");
    // getError is read only after this wait, so an error the server reports after the stream
    // closes still surfaces here.
    saveCommandStateServiceResponseObserver.awaitCompletion();

    if(saveCommandStateServiceResponseObserver.getError() != null) {
      LOGGER.error("Error while sending command status: {}", saveCommandStateServiceResponseObserver.getError().getMessage());
      throw new SaveCommandStatusException(saveCommandStateServiceResponseObserver.getError());
    }

    LOGGER.trace("Command status events successfully sent to master.");
  }

  /**
   * For 250 events and partitionSize 100, ListUtils.partition gives chunks of 100, 100 and 50, so
   * three requests carrying the same execution ID are written.
   */
  private void sendCommandStatusEvents(StreamObserver<CommandStatusRequest> requestStreamObserver, Long executionId,
      List<CommandExecStatusEvent> eventsForExecution) {
    // get(0) is safe because groupingBy never yields an empty group.
    LOGGER.trace("Processing {} command status events for execution ID: {}", eventsForExecution.size(),
        eventsForExecution.get(0).executionId());
    // Create a new CommandStatusRequest for each partition
    Builder builder = CommandStatusRequest.newBuilder()
            .setExecutionId(executionId);

    // Partition the events for this execution ID
    ListUtils.partition(eventsForExecution, partitionSize)
            .stream()
            .map(events -> {
              // The builder is shared by all chunks; without clearing, the second of those three
              // requests would hold 200 statuses and the third 250.
              builder.clearCommandStatus();
              CommandStatusRequest commandStatusRequest = builder.addAllCommandStatus(events.stream()
                      .map(event -> {
                        // Protobuf setters reject null, so missing state or log text is sent as an
                        // empty string.
                        return CommandStatus.newBuilder()
                                .setCommandState(Optional.ofNullable(event.state()).orElse(""))
                                .setOutputLog(Optional.ofNullable(event.outputContent()).orElse(""))
                                .setErrorLog(Optional.ofNullable(event.errorContent()).orElse(""))
                                .build();
                      })
                      .collect(Collectors.toList()))
                      .build();
              return commandStatusRequest;
            })
              .forEach(request -> requestStreamObserver.onNext(request));

      // No need to complete the stream here, as it will be completed
    // after all execution IDs are processed
    LOGGER.trace("Sent all command status events for execution ID: {}", executionId);
  }
}
