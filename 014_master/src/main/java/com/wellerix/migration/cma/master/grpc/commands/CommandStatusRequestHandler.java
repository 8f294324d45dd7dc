package com.wellerix.migration.cma.master.grpc.commands;

import com.wellerix.migration.cma.master_agent.v1.CommandStatusRequest;
import com.wellerix.migration.cma.master_agent.v1.CommandStatusResponse;

import io.grpc.stub.StreamObserver;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Handles communication related to command status requests.
 * This class implements {@link io.grpc.stub.StreamObserver} to handle incoming
 * {@link CommandStatusRequest} objects and sends responses back through the provided
 * {@code StreamObserver<CommandStatusResponse>}.
 */
@Slf4j
@AllArgsConstructor
public class CommandStatusRequestHandler implements StreamObserver<CommandStatusRequest> {

    final StreamObserver<CommandStatusResponse> responseObserver;

    private final CommandStatusHandler commandStatusHandler;

    @Override
    public void onNext(CommandStatusRequest request) {
        // Each request is handed on and no per-request response is sent.
        this.commandStatusHandler.handle(request);
    }

    @Override
    public void onError(Throwable t) {
        // A client stream error is only logged; responseObserver is not closed here.
        log.error("CommandStatusRequestHandler encountered an error: {}", t.getMessage(), t);
    }

    @Override
    public void onCompleted() {
        log.trace("CommandStatusRequestHandler onCompleted called.");
        // A single empty response is sent only after the client finishes streaming, then the call
        // is closed.
        responseObserver.onNext(CommandStatusResponse.getDefaultInstance());
        log.trace("Sent an empty CommandStatusResponse.");
        responseObserver.onCompleted();
    }

}
