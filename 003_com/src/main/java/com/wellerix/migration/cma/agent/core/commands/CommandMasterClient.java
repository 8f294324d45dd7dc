/*
 * Holds the agent's two-way gRPC command stream to the master. connectToMaster opens the stream
 * with wait-for-ready and gives the outgoing request observer to the shared
 * CommandResponseObserver. It then sends a first request carrying this instance's id. When the
 * stream errors or completes, the observer calls reconnect, which retries at the configured
 * interval until connect succeeds. disconnect sets the observer's flag before completing the
 * stream so that shutdown does not start that retry loop.
 */
package com.wellerix.migration.cma.agent.core.commands;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.instances.CmaInstanceProvider;
import com.wellerix.migration.cma.master_agent.v1.CmaInstanceId;
import com.wellerix.migration.cma.master_agent.v1.CommandRequest;
import com.wellerix.migration.cma.master_agent.v1.CommandServiceGrpc;
import com.google.common.util.concurrent.Uninterruptibles;

import io.grpc.stub.StreamObserver;

import jakarta.annotation.PreDestroy;

import java.util.concurrent.TimeUnit;

import net.devh.boot.grpc.client.inject.GrpcClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.sql.init.dependency.DependsOnDatabaseInitialization;
import org.springframework.stereotype.Component;

@Component
@DependsOnDatabaseInitialization
public class CommandMasterClient {

  private static final Logger LOGGER = LoggerFactory.getLogger(CommandMasterClient.class);

  /**
   * Seconds between reconnect attempts, read from cma-agent.reconnect.interval.sec with a default
   * of 10.
   */
  @Value("${cma-agent.reconnect.interval.sec:10}")
  private int RETRY_INTERVAL_SEC = 10;

  private final CommandServiceGrpc.CommandServiceStub commandServiceStub;

  private final ApplicationProperties applicationProperties;

  private final CommandResponseObserver responseObserver;

  private StreamObserver<CommandRequest> requestObserver;

  public CommandMasterClient(
      @GrpcClient("cma-master") CommandServiceGrpc.CommandServiceStub commandServiceStub,
      CommandExecutorService commandExecutorService,
      CmaInstanceProvider cmaInstanceProvider,
      ApplicationProperties applicationProperties) {
    this.commandServiceStub = commandServiceStub;
    this.applicationProperties = applicationProperties;
    // One observer is created here and reused for every connection; reconnect is passed in as its
    // ReConnectHandler.
    this.responseObserver = new CommandResponseObserver(
        commandExecutorService,
        cmaInstanceProvider,
        this::reconnect
    );
  }

  /**
   * Returns false instead of throwing, so reconnect can loop on the result.
   */
  public boolean connect() {
    try {
      LOGGER.info("Connecting to CMA master...");
      connectToMaster();
      LOGGER.info("Connected to CMA master successfully!");
      return true;
    } catch (Exception e) {
      LOGGER.error("Failed to connect to CMA master!", e);
      return false;
    }
  }

  private void connectToMaster() {
    requestObserver = commandServiceStub.withWaitForReady().command(responseObserver);
    // The observer replies on this stream, so it is set before the first message is sent and
    // replies go to the newest connection.
    responseObserver.setRequestObserver(requestObserver);

    String instanceId = applicationProperties.getInstance().getId();
    requestObserver.onNext(CommandRequest.newBuilder()
        .setInstanceId(CmaInstanceId.newBuilder().setId(instanceId).build()).build());
  }


  @PreDestroy
  public void disconnect() {
    LOGGER.info("Closing CommandClientService! Disconnecting from CMA master ...");
    // Set first so that the onCompleted or onError this close may cause does not trigger a
    // reconnect.
    responseObserver.disconnected = true;
    requestObserver.onCompleted();
    LOGGER.info("Disconnected from CMA master successfully!");
  }

  /**
   * Blocks whichever thread called the handler until a connection succeeds, sleeping the full
   * interval before each attempt. sleepUninterruptibly means an interrupt does not end the wait.
   */
  private void reconnect() {
    boolean connected;
    do {
      try {
        LOGGER.debug("Reconnecting to CMA master in {} sec...", RETRY_INTERVAL_SEC);
        Uninterruptibles.sleepUninterruptibly(RETRY_INTERVAL_SEC, TimeUnit.SECONDS);
        connected = connect();
      } catch (Exception e) {
        LOGGER.error("Unexpected error while reconnecting to CMA master!", e);
        connected = false;
      }
    } while (!connected);
  }

}
