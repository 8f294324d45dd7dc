/*
 * Agent-side IdGeneratorProvider that obtains identifiers from master over a blocking gRPC call
 * instead of generating them locally. Only single IDs are supported; the batch method always
 * throws.
 */
package com.wellerix.migration.cma.agent.core.commons.id_generator;

import com.wellerix.migration.cma.master.commons.core.id_generator.IdGeneratorProvider;
import com.wellerix.migration.cma.master_agent.v1.GetNextIdRequest;
import com.wellerix.migration.cma.master_agent.v1.GetNextIdResponse;
import com.wellerix.migration.cma.master_agent.v1.IdGeneratorServiceGrpc;

import java.util.List;

import net.devh.boot.grpc.client.inject.GrpcClient;

import org.springframework.stereotype.Component;

@Component
public class IdGeneratorMasterClient implements IdGeneratorProvider {

    private final IdGeneratorServiceGrpc.IdGeneratorServiceBlockingStub idGeneratorServiceBlockingStub;

    public IdGeneratorMasterClient(@GrpcClient("cma-master") IdGeneratorServiceGrpc.IdGeneratorServiceBlockingStub stub) {
        this.idGeneratorServiceBlockingStub = stub;
    }

    @Override
    public Long nextId(String name) {
        // A null name becomes an empty string, because generated protobuf setters reject null.
        GetNextIdRequest request = GetNextIdRequest.newBuilder()
                .setObjectName(name != null ? name : "")
                .build();
        GetNextIdResponse response = idGeneratorServiceBlockingStub.getNextId(request);
        // The value is boxed from the response's scalar field, so a reply without it set yields 0,
        // never null.
        return response.getNextId();
    }

    @Override
    public List<Long> nextIds(String name, int numberOfIds) {
        // Callers that need several IDs in this mode must call nextId once per ID.
        throw new UnsupportedOperationException("Batch ID generation is not yet supported in agent mode");
    }
}
