/*
 * Runs an in-process gRPC server whose ID service always throws, and checks which status the
 * client sees once the service is wrapped in the global exception interceptor. One request name
 * makes the service throw a StatusRuntimeException. Any other name makes it throw a plain
 * IllegalStateException. A server and channel are built fresh before each test and shut down after
 * it.
 */
package com.wellerix.migration.cma.master.grpc;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.catchThrowableOfType;

import com.wellerix.migration.cma.master_agent.v1.GetNextIdRequest;
import com.wellerix.migration.cma.master_agent.v1.GetNextIdResponse;
import com.wellerix.migration.cma.master_agent.v1.IdGeneratorServiceGrpc;

import io.grpc.ManagedChannel;
import io.grpc.Server;
import io.grpc.ServerInterceptors;
import io.grpc.Status;
import io.grpc.StatusRuntimeException;
import io.grpc.inprocess.InProcessChannelBuilder;
import io.grpc.inprocess.InProcessServerBuilder;
import io.grpc.stub.StreamObserver;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * An error escaping a master gRPC service reaches the agent as a status it can act on: the
 * status of a StatusRuntimeException as thrown, anything else as INTERNAL with its message.
 */
class GlobalExceptionInterceptorTest {

    private Server server;
    private ManagedChannel channel;

    @BeforeEach
    void startServer() throws Exception {
        // A generated name keeps this in-process server apart from any other in-process server in
        // the same JVM.
        String name = InProcessServerBuilder.generateName();
        // The service never answers: the object name "missing" gets NOT_FOUND as a status, and
        // every other name gets an exception without one.
        IdGeneratorServiceGrpc.IdGeneratorServiceImplBase service = new IdGeneratorServiceGrpc.IdGeneratorServiceImplBase() {
            @Override
            public void getNextId(GetNextIdRequest request, StreamObserver<GetNextIdResponse> responseObserver) {
                if (request.getObjectName().equals("missing")) {
                    throw Status.NOT_FOUND.withDescription("no sequence missing").asRuntimeException();
                }
                throw new IllegalStateException("sequence table is locked");
            }
        };
        // With directExecutor, the call and the interceptor run on the calling thread, so an
        // exception thrown by the service passes through the interceptor before reaching the stub.
        server = InProcessServerBuilder.forName(name).directExecutor()
                .addService(ServerInterceptors.intercept(service, new GlobalExceptionInterceptor()))
                .build().start();
        channel = InProcessChannelBuilder.forName(name).directExecutor().build();
    }

    @AfterEach
    void stopServer() {
        // Both are shut down after every test, because a new pair is built before each one.
        channel.shutdownNow();
        server.shutdownNow();
    }

    @Test
    void mapsEscapedErrorsToStatuses() {
        IdGeneratorServiceGrpc.IdGeneratorServiceBlockingStub stub = IdGeneratorServiceGrpc.newBlockingStub(channel);

        // "plan" takes the IllegalStateException path, so the expected status is INTERNAL with the
        // exception's message as its description.
        StatusRuntimeException unexpected = catchThrowableOfType(StatusRuntimeException.class,
                () -> stub.getNextId(GetNextIdRequest.newBuilder().setObjectName("plan").build()));
        assertThat(unexpected.getStatus().getCode()).isEqualTo(Status.Code.INTERNAL);
        assertThat(unexpected.getStatus().getDescription()).isEqualTo("sequence table is locked");

        // A StatusRuntimeException keeps both its code and its description unchanged.
        StatusRuntimeException notFound = catchThrowableOfType(StatusRuntimeException.class,
                () -> stub.getNextId(GetNextIdRequest.newBuilder().setObjectName("missing").build()));
        assertThat(notFound.getStatus().getCode()).isEqualTo(Status.Code.NOT_FOUND);
        assertThat(notFound.getStatus().getDescription()).isEqualTo("no sequence missing");
    }
}
