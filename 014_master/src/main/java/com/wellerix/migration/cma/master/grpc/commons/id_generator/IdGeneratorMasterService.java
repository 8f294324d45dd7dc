/*
 * Serves the gRPC request for the next ID of a named object on a master instance: it asks
 * IdGeneratorService for one value and answers with a single response, or passes any exception to
 * the caller as a gRPC error instead.
 */
package com.wellerix.migration.cma.master.grpc.commons.id_generator;

import com.wellerix.migration.cma.master_agent.v1.GetNextIdRequest;
import com.wellerix.migration.cma.master_agent.v1.GetNextIdResponse;
import com.wellerix.migration.cma.master_agent.v1.IdGeneratorServiceGrpc;

import io.grpc.stub.StreamObserver;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.devh.boot.grpc.server.service.GrpcService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@GrpcService
@AllArgsConstructor
@ConditionalOnProperty(prefix = "cma.instance", name = "type", havingValue = "master")
public class IdGeneratorMasterService extends IdGeneratorServiceGrpc.IdGeneratorServiceImplBase {

	private final IdGeneratorService idGeneratorProvider;

	@Override
	@Transactional
	public void getNextId(GetNextIdRequest request, StreamObserver<GetNextIdResponse> responseObserver) {
		try {
			log.trace("Received get next ID request: {}", request.getObjectName());
			// nextId runs in its own REQUIRES_NEW transaction, so the counter update commits on
			// its own and is not tied to the transaction opened around this method.
			Long nextId = idGeneratorProvider.nextId(request.getObjectName());
			responseObserver.onNext(GetNextIdResponse.newBuilder()
					.setNextId(nextId)
					.build());
			responseObserver.onCompleted();
		} catch (Exception e) {
			log.error("An error occurred while processing get next ID request", e);
			responseObserver.onError(e);
		}
	}

}
