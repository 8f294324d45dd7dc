/*
 * Serves one agent's two-way command stream on the master. Incoming requests register the agent,
 * acknowledge commands or report errors, and send() writes commands back on the paired response
 * observer. Registration stores the agent's instance id and sets CONNECTED, which is the state
 * CommandMasterService checks before sending. Acks and errors are passed to CommandStatusHandler.
 * When the stream ends or fails, the agent is marked OFFLINE and the handler leaves the service's
 * list through the callback it was built with.
 */
package com.wellerix.migration.cma.master.grpc.commands;

import com.wellerix.migration.cma.master.commons.domain.instances.CmaInstanceStatus;
import com.wellerix.migration.cma.master.commons.instances.CmaInstanceProvider;
import com.wellerix.migration.cma.master_agent.v1.CmaInstanceId;
import com.wellerix.migration.cma.master_agent.v1.CommandAck;
import com.wellerix.migration.cma.master_agent.v1.CommandError;
import com.wellerix.migration.cma.master_agent.v1.CommandRequest;
import com.wellerix.migration.cma.master_agent.v1.CommandResponse;

import io.grpc.stub.StreamObserver;

import java.util.function.Consumer;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class CommandRequestHandler implements StreamObserver<CommandRequest> {

    /**
     * Null until the agent sends its instance id. It is volatile because sender threads read it.
     */
    @Getter
    private volatile String clientId;

    /**
     * INIT until registration, then CONNECTED, then DISCONNECTED once the stream ends. The sender
     * only picks CONNECTED handlers.
     */
    @Getter
    private volatile State state = State.INIT;

    /**
     * Holds the error that ended the stream, and stays null when the stream completed normally.
     */
    @Getter
    private Throwable throwable = null;

    @Getter
    private final StreamObserver<CommandResponse> responseObserver;

    private final CmaInstanceProvider cmaInstanceProvider;
    private final CommandStatusHandler commandStatusHandler;

    /**
     * Called from the finally blocks of onError and onCompleted, so the handler leaves the list
     * even if the OFFLINE update throws.
     */
    private final Consumer<CommandRequestHandler> removeHandler;

    @Override
    public void onNext(CommandRequest commandRequest) {
        processCommandRequest(commandRequest);
    }

    private void processCommandRequest(CommandRequest commandRequest) {
        // Dispatches on which oneof field the request carries.
        switch (commandRequest.getRequestCase()) {
            case INSTANCE_ID:
                register(commandRequest.getInstanceId());
                break;
            case COMMAND_ACK:
                processCommandAck(commandRequest.getCommandAck());
                break;
            case COMMAND_ERROR:
                processCommandError(commandRequest.getCommandError());
                break;
            // Any other case, including a request with no field set, gets an empty response back.
            default:
                send(CommandResponse.getDefaultInstance());
                break;
        }
    }

    /**
     * Writes to the agent's stream; a stream observer takes one caller at a time, and commands are
     * sent from several threads.
     */
    public synchronized void send(CommandResponse commandResponse) {
        responseObserver.onNext(commandResponse);
    }

    private void register(CmaInstanceId instanceId) {
        // A later INSTANCE_ID message overwrites the id and runs registration again.
        clientId = instanceId.getId();
        state = State.CONNECTED;
        log.info("CMA Agent {} is successfully connected ", clientId);
        // A failure to mark the agent ONLINE is only logged. The handler stays CONNECTED and can
        // still receive commands.
        try {
            cmaInstanceProvider.updateCmaInstanceStatus(clientId, CmaInstanceStatus.ONLINE);
        } catch (Exception e) {
            log.error("Failed to update CMA Agent {} status to online", clientId, e);
        }
    }

    private void processCommandAck(CommandAck commandAck) {
        log.info("Command execution acknowledged by client {}: {}", clientId, commandAck);
        try {
            // Exceptions from status handling are caught here, so they do not propagate back into
            // the gRPC call.
            commandStatusHandler.handle(clientId, commandAck);
        } catch (Exception e) {
            log.error("Failed to process the received command ack from CMA Agent {}", clientId, e);
        }
    }

    private void processCommandError(CommandError commandError) {
        log.error("A command error is received by client {}: {}", clientId, commandError);
        try {
            commandStatusHandler.handle(commandError);
        } catch (Exception e) {
            log.error("Failed to process the received error from CMA Agent {}", clientId, e);
        }
    }

    @Override
    public void onError(Throwable throwable) {
        try {
            log.error("An error is received from CMA Agent {}", clientId, throwable);
            this.throwable = throwable;
            this.state = State.DISCONNECTED;
            // Uses clientId, which is still null if the stream fails before the agent registered.
            // Any exception from the update is only logged.
            cmaInstanceProvider.updateCmaInstanceStatus(clientId, CmaInstanceStatus.OFFLINE);
        } catch (Exception e) {
            log.error("An error is occurred while completing the connection with the client {}", clientId, e);
        } finally {
            removeHandler.accept(this);
        }
    }

    @Override
    public void onCompleted() {
        try {
            log.info("CMA Agent {} is disconnected", clientId);
            this.state = State.DISCONNECTED;
            // Same OFFLINE update as in onError. clientId is null if the agent never registered.
            cmaInstanceProvider.updateCmaInstanceStatus(clientId, CmaInstanceStatus.OFFLINE);
        } catch (Exception e) {
            log.error("An error is occurred while completing the connection with the client {}", clientId, e);
        } finally {
            removeHandler.accept(this);
        }
    }

    public enum State {
        INIT,
        CONNECTED,
        DISCONNECTED
    }
}
