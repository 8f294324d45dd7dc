/*
 * Tests the agent's command client against a fake master served over an in-process gRPC channel.
 * The fake master records each agent request in a queue. It keeps the response stream so tests can
 * push commands to the agent, and it completes its side when the agent completes. Each test
 * connects, drains the identifying first request, then pushes commands and polls the queue for the
 * reply each one draws. The executor service is mocked so its calls can be checked or made to
 * throw, and teardown disconnects the client before closing the channel and server.
 */
package com.wellerix.migration.cma.agent.core.commands;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.instances.CmaAgentInstance;
import com.wellerix.migration.cma.master.commons.instances.CmaInstanceProvider;
import com.wellerix.migration.cma.master_agent.v1.Command;
import com.wellerix.migration.cma.master_agent.v1.CommandRequest;
import com.wellerix.migration.cma.master_agent.v1.CommandResponse;
import com.wellerix.migration.cma.master_agent.v1.CommandServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.CommandValidationCode;
import com.wellerix.migration.cma.master_agent.v1.ManagedClusterId;

import io.grpc.ManagedChannel;
import io.grpc.Server;
import io.grpc.inprocess.InProcessChannelBuilder;
import io.grpc.inprocess.InProcessServerBuilder;
import io.grpc.stub.StreamObserver;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The command stream as the master sees it: the agent opens it with its instance id, then answers
 * every pushed command with an ack or an error. The master ends its side when the agent ends its own.
 */
class CommandMasterClientTest {

    /**
     * Requests the agent sends, in arrival order; polling with a timeout lets a test wait for a
     * reply without sleeping, and a null result means nothing arrived in time.
     */
    private final BlockingQueue<CommandRequest> fromAgent = new LinkedBlockingQueue<>();
    /**
     * Set by the service when the agent opens its stream, so it stays empty until connect() has
     * run; push relies on it being set.
     */
    private final AtomicReference<StreamObserver<CommandResponse>> toAgent = new AtomicReference<>();
    /**
     * Mocked so tests can verify which command was started, or make start and stop throw.
     */
    private final CommandExecutorService commandExecutorService = mock(CommandExecutorService.class);
    private Server master;
    private ManagedChannel channel;
    private CommandMasterClient client;

    @BeforeEach
    void start() throws IOException {
        String name = InProcessServerBuilder.generateName();
        // Both server and channel use directExecutor, so stream callbacks run on the thread that
        // triggers them rather than on a pool.
        master = InProcessServerBuilder.forName(name).directExecutor()
                .addService(new CommandServiceGrpc.CommandServiceImplBase() {
                    @Override
                    public StreamObserver<CommandRequest> command(StreamObserver<CommandResponse> responses) {
                        // Each new stream replaces the stored response observer, so after a
                        // reconnect, pushes go to the newest stream.
                        toAgent.set(responses);
                        return new StreamObserver<>() {
                            @Override
                            public void onNext(CommandRequest request) {
                                fromAgent.add(request);
                            }

                            // Errors from the agent are ignored and leave the stored response
                            // observer in place.
                            @Override
                            public void onError(Throwable t) {
                            }

                            @Override
                            public void onCompleted() {
                                // Completing the master's side when the agent completes its own is
                                // what the disconnect test depends on.
                                responses.onCompleted();
                            }
                        };
                    }
                })
                .build().start();
        channel = InProcessChannelBuilder.forName(name).directExecutor().build();

        CmaInstanceProvider instances = mock(CmaInstanceProvider.class);
        // The agent instance manages only server 1 with Cluster 1, which is the cluster the error
        // test's commands are checked against.
        when(instances.getCurrentCmaInstance()).thenReturn(CmaAgentInstance.builder()
                .id("agent-1")
                .managedClusterIds(Set.of(ManagedClusterPK.builder().serverId(1L).clusterId("Cluster 1").build()))
                .build());
        ApplicationProperties applicationProperties = new ApplicationProperties();
        // Both the instance provider and the properties carry agent-1, so the identifying request
        // is expected to hold that id whichever of the two the client reads.
        applicationProperties.getInstance().setId("agent-1");

        client = new CommandMasterClient(CommandServiceGrpc.newStub(channel), commandExecutorService, instances,
                applicationProperties);
    }

    @AfterEach
    void stop() {
        // The client is disconnected first, while its channel and the server are still up.
        client.disconnect();
        channel.shutdownNow();
        master.shutdownNow();
    }

    /**
     * Builds an HDFS_SCAN command whose id is derived from the execution id, so 7 gives c-7. Two
     * calls with equal arguments yield equal protobuf messages, which is what lets verify match
     * the command the client received.
     */
    private static Command command(long executionId, String action, String clusterId) {
        return Command.newBuilder()
                .setId("c-" + executionId)
                .setExecutionId(executionId)
                .setCommandType("HDFS_SCAN")
                .setCommandAction(action)
                .setManagedClusterId(ManagedClusterId.newBuilder().setServerId(1L).setClusterId(clusterId))
                .build();
    }

    /**
     * Sends one command down the stream and waits up to five seconds for the agent's next request.
     * It returns null on timeout, so a missing reply shows up as a NullPointerException in the
     * caller's assertion.
     */
    private CommandRequest push(Command command) throws InterruptedException {
        toAgent.get().onNext(CommandResponse.newBuilder().setCommand(command).build());
        return fromAgent.poll(5, TimeUnit.SECONDS);
    }

    @Test
    void theAgentIdentifiesItselfThenStartsAndAcknowledgesAPushedCommand() throws InterruptedException {
        assertThat(client.connect()).isTrue();
        // The first request on a new stream carries the instance id; taking it off the queue here
        // means later polls see only command replies.
        assertThat(fromAgent.poll(5, TimeUnit.SECONDS).getInstanceId().getId()).isEqualTo("agent-1");

        CommandRequest reply = push(command(7, "START", "Cluster 1"));

        verify(commandExecutorService).startCommand(command(7, "START", "Cluster 1"));
        assertThat(reply.getCommandAck().getExecutionId()).isEqualTo(7);
        assertThat(reply.getCommandAck().getCommandType()).isEqualTo("HDFS_SCAN");
    }

    @Test
    void commandsForAnotherClusterWithABadActionOrThatFailAreAnsweredWithAnError() throws InterruptedException {
        client.connect();
        // Drains the identifying request so the next poll returns the reply to the first pushed
        // command.
        fromAgent.poll(5, TimeUnit.SECONDS);

        // Cluster 9 is not among the agent's managed clusters, and PAUSE is an action the client
        // rejects; each gets its own validation code.
        assertThat(push(command(8, "START", "Cluster 9")).getCommandError().getValidationCode())
                .isEqualTo(CommandValidationCode.VALIDATION_CODE_INVALID_MANAGED_CLUSTER_ID);
        assertThat(push(command(9, "PAUSE", "Cluster 1")).getCommandError().getValidationCode())
                .isEqualTo(CommandValidationCode.VALIDATION_CODE_INVALID_COMMAND_ACTION);

        // From here any STOP throws, and the exception's message has to appear in the error reply.
        doThrow(new IllegalStateException("no such cluster")).when(commandExecutorService).stopCommand(any());
        assertThat(push(command(10, "STOP", "Cluster 1")).getCommandError().getErrorMessage())
                .contains("no such cluster");
    }

    @Test
    void aStreamTheMasterEndsWhileTheAgentDisconnectsIsNotReopened() throws InterruptedException {
        client.connect();
        fromAgent.poll(5, TimeUnit.SECONDS);

        // Disconnecting ends the agent's side, and the fake master then completes its own. The
        // client must treat that completion as final rather than reopening, so no second
        // identifying request arrives within a second.
        client.disconnect();

        assertThat(fromAgent.poll(1, TimeUnit.SECONDS)).isNull();
        client.connect(); // a stream for the teardown to close
    }

    @Test
    void aStartThatFailsWithoutAMessageIsStillAnsweredWithAnError() throws InterruptedException {
        client.connect();
        fromAgent.poll(5, TimeUnit.SECONDS);

        // A NullPointerException built without a message has a null getMessage, so the error text
        // cannot come from the message alone; the assertion requires the exception's class name.
        doThrow(new NullPointerException()).when(commandExecutorService).startCommand(any());
        assertThat(push(command(11, "START", "Cluster 1")).getCommandError().getErrorMessage())
                .contains("NullPointerException");
    }
}
