/*
 * Exposes the two client-streaming save RPCs through which the agent pushes scanned Hive databases
 * and tables to the master. Each call returns a fresh observer bound to that call's response
 * stream and to the shared service, so all per-stream handling lives in SaveHiveDatabasesObserver
 * and SaveHiveTablesObserver. The bean is registered only when cma.instance.type is master.
 */
package com.wellerix.migration.cma.master.grpc.scanner.hive;

import com.wellerix.migration.cma.master.core.sources.scan.data.hive.HiveDatabaseService;
import com.wellerix.migration.cma.master.core.sources.scan.data.hive.HiveTableProvider;
import com.wellerix.migration.cma.master_agent.v1.HiveTableServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.SaveHiveDatabasesRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveHiveDatabasesResponse;
import com.wellerix.migration.cma.master_agent.v1.SaveHiveTablesRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveHiveTablesResponse;

import io.grpc.stub.StreamObserver;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.devh.boot.grpc.server.service.GrpcService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

@Slf4j
@GrpcService
@ConditionalOnProperty(prefix = "cma.instance", name = "type", havingValue = "master")
@RequiredArgsConstructor
public class HiveTableMasterService extends HiveTableServiceGrpc.HiveTableServiceImplBase {

    private final HiveTableProvider hiveTableProvider;
    private final HiveDatabaseService hiveDatabaseService;

    @Override
    public StreamObserver<SaveHiveDatabasesRequest> saveHiveDatabases(StreamObserver<SaveHiveDatabasesResponse> responseObserver) {
        // A new observer per call keeps each stream tied to its own response observer.
        return new SaveHiveDatabasesObserver(responseObserver, hiveDatabaseService);
    }

    @Override
    public StreamObserver<SaveHiveTablesRequest> saveHiveTables(StreamObserver<SaveHiveTablesResponse> responseObserver) {
        return new SaveHiveTablesObserver(responseObserver, hiveTableProvider);
    }
}
