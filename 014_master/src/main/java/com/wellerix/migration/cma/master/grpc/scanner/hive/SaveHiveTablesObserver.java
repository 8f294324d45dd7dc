/*
 * Handles one inbound stream of table batches, saving each non-empty batch as soon as it arrives
 * and passing deleteOthers=false every time. Unlike the database observer, nothing is sent per
 * batch. A single default response followed by completion goes out only when the client ends the
 * stream.
 */
package com.wellerix.migration.cma.master.grpc.scanner.hive;

import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTable;
import com.wellerix.migration.cma.master.core.sources.scan.data.hive.HiveDatabaseScanResult;
import com.wellerix.migration.cma.master.core.sources.scan.data.hive.HiveTableProvider;
import com.wellerix.migration.cma.master_agent.v1.SaveHiveTablesRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveHiveTablesResponse;

import io.grpc.stub.StreamObserver;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class SaveHiveTablesObserver implements StreamObserver<SaveHiveTablesRequest> {

    private final StreamObserver<SaveHiveTablesResponse> responseObserver;
    private final HiveTableProvider hiveTableProvider;

    @Override
    public void onNext(SaveHiveTablesRequest request) {
        // Null or empty batches are skipped and never reach the provider.
        if (request == null || request.getHiveTablesCount() == 0) {
            LOGGER.warn("Received null or empty Hive tables request.");
            return;
        }
        List<HiveTable> hiveTables = HiveTableMapper.toHiveTable(request.getManagedClusterId(), request.getHiveTablesList());
        // The scan result carries only the mapped tables. deleteOthers is false for every batch.
        hiveTableProvider.saveHiveTables(HiveDatabaseScanResult.builder()
                .scannedHiveTables(hiveTables)
                .deleteOthers(false)
                .build());
        LOGGER.trace("Saved {} Hive tables for managed cluster: {}", hiveTables.size(), request.getManagedClusterId());
    }

    @Override
    public void onError(Throwable throwable) {
        LOGGER.error("An error occurred while saving Hive tables", throwable);
    }

    @Override
    public void onCompleted() {
        LOGGER.trace("Hive tables saved successfully!");
        // This is the only acknowledgement the client receives, and it comes after all batches. An
        // errored stream never gets one.
        responseObserver.onNext(SaveHiveTablesResponse.getDefaultInstance());
        responseObserver.onCompleted();
    }
}
