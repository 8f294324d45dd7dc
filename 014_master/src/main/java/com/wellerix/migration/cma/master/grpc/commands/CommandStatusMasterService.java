/*
 * Exposes the stream that agents use to report command status. Each saveCommandState call gets its
 * own request observer from CommandStatusRequestHandlerFactory. All these observers share the one
 * CommandStatusHandler, which writes the reports into the status cache.
 */
package com.wellerix.migration.cma.master.grpc.commands;

import com.wellerix.migration.cma.master_agent.v1.CommandStateServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.CommandStatusRequest;
import com.wellerix.migration.cma.master_agent.v1.CommandStatusResponse;

import io.grpc.stub.StreamObserver;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.devh.boot.grpc.server.service.GrpcService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

@Slf4j
@GrpcService
@ConditionalOnProperty(prefix = "cma.instance", name = "type",havingValue = "master")
@RequiredArgsConstructor
public class CommandStatusMasterService extends CommandStateServiceGrpc.CommandStateServiceImplBase {

    private final CommandStatusHandler commandStatusHandler;

    @Override
    public StreamObserver<CommandStatusRequest> saveCommandState(StreamObserver<CommandStatusResponse> responseObserver) {
        // Creates a new observer for every incoming stream and hands it the shared status handler.
        return CommandStatusRequestHandlerFactory.create(responseObserver, commandStatusHandler);
    }
}
