/*
 * Serves, for one transition id, the schema-only and storage migration records to the agent as a
 * stream of gRPC responses. Each handler loads the whole list from its core service, maps each
 * record with its gRPC mapper, and sends one response message per record, so a client receives N
 * messages that each carry a single migration. The stream is completed after the loop. Any
 * exception along the way is logged and turned into an INTERNAL status error instead of a
 * completion. The bean is registered only when cma.instance.type is master.
 */
package com.wellerix.migration.cma.master.grpc.scanner.hive;

import com.wellerix.migration.cma.master.core.metadata.hive.SchemaOnlyMigrationData;
import com.wellerix.migration.cma.master.core.metadata.hive.SchemaOnlyMigrationService;
import com.wellerix.migration.cma.master.core.metadata.hive.StorageMigrationData;
import com.wellerix.migration.cma.master.core.metadata.hive.StorageMigrationService;
import com.wellerix.migration.cma.master_agent.v1.GetSchemaOnlyMigrationsRequest;
import com.wellerix.migration.cma.master_agent.v1.GetSchemaOnlyMigrationsResponse;
import com.wellerix.migration.cma.master_agent.v1.GetStorageMigrationsRequest;
import com.wellerix.migration.cma.master_agent.v1.GetStorageMigrationsResponse;
import com.wellerix.migration.cma.master_agent.v1.HiveMigrationServiceGrpc;

import io.grpc.Status;
import io.grpc.stub.StreamObserver;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.devh.boot.grpc.server.service.GrpcService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.transaction.annotation.Transactional;

/**
 * Master-side gRPC service that serves Hive schema-only and storage
 * migration data for a transition.
 */
@Slf4j
@GrpcService
@ConditionalOnProperty(prefix = "cma.instance", name = "type", havingValue = "master")
@RequiredArgsConstructor
public class HiveMigrationMasterService extends HiveMigrationServiceGrpc.HiveMigrationServiceImplBase {

    private final SchemaOnlyMigrationService schemaOnlyMigrationService;
    private final StorageMigrationService storageMigrationService;

    /**
     * The read-only transaction spans both the lookup and the per-record mapping, because the
     * mapping runs inside this method.
     */
    @Transactional(readOnly = true)
    @Override
    public void getSchemaOnlyMigrations(GetSchemaOnlyMigrationsRequest request,
                                         StreamObserver<GetSchemaOnlyMigrationsResponse> responseObserver) {
        try {
            long transitionId = request.getTransitionId();
            LOGGER.info("Received GetSchemaOnlyMigrations request for transition ID: {}", transitionId);

            // The full list is loaded before anything is sent. An empty list produces no messages,
            // only the completion.
            List<SchemaOnlyMigrationData> migrations = schemaOnlyMigrationService.getMigrations(transitionId);

            // Each migration goes out as its own response rather than one batched message. For
            // example, three databases lead to three onNext calls with one entry each.
            for (SchemaOnlyMigrationData migrationData : migrations) {
                var protoMigration = SchemaOnlyMigrationGrpcMapper.toProto(migrationData);
                var response = GetSchemaOnlyMigrationsResponse.newBuilder()
                        .addSchemaOnlyMigrations(protoMigration)
                        .build();
                responseObserver.onNext(response);
            }

            // Completion is sent only after every record has gone out. If mapping fails partway
            // through the loop, the catch block sends onError after some messages have already
            // been delivered.
            responseObserver.onCompleted();
            LOGGER.info("Completed GetSchemaOnlyMigrations for transition ID: {}. Sent {} database migrations.",
                    transitionId, migrations.size());

        } catch (Exception e) {
            LOGGER.error("An error occurred while processing GetSchemaOnlyMigrations request", e);
            // The exception message becomes part of the status description and the exception is
            // attached as the cause, so the client sees INTERNAL together with the reason.
            responseObserver.onError(Status.INTERNAL
                    .withDescription("Failed to get schema-only migrations: " + e.getMessage())
                    .withCause(e)
                    .asRuntimeException());
        }
    }

    /**
     * Same flow as the schema-only handler, using storage migration data and its mapper.
     */
    @Transactional(readOnly = true)
    @Override
    public void getStorageMigrations(GetStorageMigrationsRequest request,
                                      StreamObserver<GetStorageMigrationsResponse> responseObserver) {
        try {
            long transitionId = request.getTransitionId();
            LOGGER.info("Received GetStorageMigrations request for transition ID: {}", transitionId);

            List<StorageMigrationData> migrations = storageMigrationService.getMigrations(transitionId);

            for (StorageMigrationData migrationData : migrations) {
                var protoMigration = StorageMigrationGrpcMapper.toProto(migrationData);
                var response = GetStorageMigrationsResponse.newBuilder()
                        .addStorageMigrations(protoMigration)
                        .build();
                responseObserver.onNext(response);
            }

            // Reached only when every storage record was mapped and sent. The logged count is the
            // list size, which equals the number of messages sent.
            responseObserver.onCompleted();
            LOGGER.info("Completed GetStorageMigrations for transition ID: {}. Sent {} database migrations.",
                    transitionId, migrations.size());

        } catch (Exception e) {
            LOGGER.error("An error occurred while processing GetStorageMigrations request", e);
            responseObserver.onError(Status.INTERNAL
                    .withDescription("Failed to get storage migrations: " + e.getMessage())
                    .withCause(e)
                    .asRuntimeException());
        }
    }
}
