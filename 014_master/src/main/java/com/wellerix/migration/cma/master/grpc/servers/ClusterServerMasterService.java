/*
 * Serves the gRPC call that hands out a server id for a server URL, and is registered only when
 * the cma.instance.type property equals master. ClusterServerValidator checks the URL first. A
 * blank URL ends the call with the validator's INVALID_ARGUMENT error. Otherwise ServerProvider
 * generates the id, which is sent as a single response before the stream completes.
 */
package com.wellerix.migration.cma.master.grpc.servers;

import com.wellerix.migration.cma.master.commons.sources.ServerProvider;
import com.wellerix.migration.cma.master_agent.v1.ClusterServerServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.GenerateServerIdRequest;
import com.wellerix.migration.cma.master_agent.v1.GenerateServerIdResponse;

import io.grpc.stub.StreamObserver;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.devh.boot.grpc.server.service.GrpcService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

@Slf4j
@GrpcService
@RequiredArgsConstructor
@ConditionalOnProperty(prefix = "cma.instance", name = "type", havingValue = "master")
public class ClusterServerMasterService extends ClusterServerServiceGrpc.ClusterServerServiceImplBase {

    private final ServerProvider serverProvider;

    @Override
    public void generateServerId(GenerateServerIdRequest request, StreamObserver<GenerateServerIdResponse> responseObserver) {
        var optionalClusterError = ClusterServerValidator.validateServerUrl(request.getServerUrl());

        optionalClusterError.ifPresentOrElse(
                responseObserver::onError,
                () -> {
                    GenerateServerIdResponse response = GenerateServerIdResponse.newBuilder()
                            .setServerId(serverProvider.generateServerId(request.getServerUrl()))
                            .build();
                    log.debug("GenerateServerIdResponse: {} ", response);
                    responseObserver.onNext(response);
                    // Completing after the one onNext ends this unary call; the error branch calls
                    // only onError, since gRPC allows no onCompleted after it.
                    responseObserver.onCompleted();
                });
    }
}
