/*
 * Handles one inbound stream of database batches. Each batch is mapped to domain objects, saved
 * for its cluster, and answered at once with the saved names and ids, so the response stream
 * carries one message per non-empty batch. Null or empty batches are skipped without a reply. The
 * response stream is closed only when the client completes the stream.
 */
package com.wellerix.migration.cma.master.grpc.scanner.hive;

import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveDatabase;
import com.wellerix.migration.cma.master.core.sources.scan.data.hive.HiveDatabaseService;
import com.wellerix.migration.cma.master.grpc.clusters.ManagedClusterMapper;
import com.wellerix.migration.cma.master_agent.v1.HiveDatabaseId;
import com.wellerix.migration.cma.master_agent.v1.SaveHiveDatabasesRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveHiveDatabasesResponse;

import io.grpc.stub.StreamObserver;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class SaveHiveDatabasesObserver implements StreamObserver<SaveHiveDatabasesRequest> {

    private final StreamObserver<SaveHiveDatabasesResponse> responseObserver;
    private final HiveDatabaseService hiveDatabaseService;

    @Override
    public void onNext(SaveHiveDatabasesRequest request) {
        // Skipped batches get no reply, so the client can receive fewer responses than it sent
        // requests.
        if (request == null || request.getHiveDatabasesCount() == 0) {
            LOGGER.warn("Received null or empty Hive databases request.");
            return;
        }

        LOGGER.trace("Received SaveHiveDatabases request for cluster: {} with {} databases",
                request.getManagedClusterId(), request.getHiveDatabasesCount());

        // This converted key is what the service receives, while the mapper builds each database's
        // own ClusterPK from the raw proto id.
        var managedClusterId = ManagedClusterMapper.toManagedClusterPK(request.getManagedClusterId());
        List<HiveDatabase> databasesToSave = request.getHiveDatabasesList().stream()
                .map(protoDb -> HiveDatabaseGrpcMapper.toHiveDatabase(request.getManagedClusterId(), protoDb))
                .toList();

        // The reply is built from what the service returns, pairing each name with its saved id so
        // the agent can match the ids to its databases.
        List<HiveDatabase> savedDatabases = hiveDatabaseService.saveHiveDatabases(managedClusterId, databasesToSave);
        List<HiveDatabaseId> databaseIds = savedDatabases.stream()
                .map(db -> HiveDatabaseId.newBuilder()
                        .setName(db.getName())
                        .setId(db.getId())
                        .build())
                .toList();
        LOGGER.trace("Saved {} Hive databases for managed cluster: {}", savedDatabases.size(), request.getManagedClusterId());

        responseObserver.onNext(SaveHiveDatabasesResponse.newBuilder()
                .addAllHiveDatabaseIds(databaseIds)
                .build());
    }

    @Override
    public void onError(Throwable throwable) {
        // Only logs. Nothing is sent on the response stream here.
        LOGGER.error("An error occurred while saving Hive databases", throwable);
    }

    @Override
    public void onCompleted() {
        LOGGER.trace("Hive databases saved successfully!");
        // The stream is closed only after the client has finished sending.
        responseObserver.onCompleted();
    }
}
