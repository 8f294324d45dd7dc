/*
 * Static factory that builds a CommandStatusRequestHandler by passing the response observer and
 * command status handler unchanged to its constructor.
 */
package com.wellerix.migration.cma.master.grpc.commands;

import com.wellerix.migration.cma.master_agent.v1.CommandStatusResponse;

import io.grpc.stub.StreamObserver;

public class CommandStatusRequestHandlerFactory {

    /**
     * A private constructor keeps the class from being instantiated.
     */
    private CommandStatusRequestHandlerFactory() {
    }

    public static CommandStatusRequestHandler create(StreamObserver<CommandStatusResponse> responseObserver,
                                                     CommandStatusHandler commandStatusHandler) {
        return new CommandStatusRequestHandler(
                responseObserver,
                commandStatusHandler
        );
    }
}
