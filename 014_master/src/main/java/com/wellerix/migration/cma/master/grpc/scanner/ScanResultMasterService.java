/*
 * Serves the scan-result upload stream, and only on instances whose cma.instance.type property is
 * master. Each call gets a fresh UploadScanResultObserver that shares the importer map and the
 * command execution provider. The map is built lazily on the first upload, from every
 * SourceClusterScanResultImporter bean in the Spring context, keyed by the importer's type.
 */
package com.wellerix.migration.cma.master.grpc.scanner;

import com.wellerix.migration.cma.master.commons.commands.ClusterCommandExecutionProvider;
import com.wellerix.migration.cma.master.commons.domain.scan.ScanRoleType;
import com.wellerix.migration.cma.master.core.sources.scan.SourceClusterScanResultImporter;
import com.wellerix.migration.cma.master_agent.v1.ScanServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.UploadScanResultRequest;
import com.wellerix.migration.cma.master_agent.v1.UploadScanResultResponse;

import io.grpc.stub.StreamObserver;

import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.devh.boot.grpc.server.service.GrpcService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.ApplicationContext;

@GrpcService
@ConditionalOnProperty(prefix = "cma.instance", name = "type", havingValue = "master")
@RequiredArgsConstructor
@Slf4j
public class ScanResultMasterService extends ScanServiceGrpc.ScanServiceImplBase {
    private final ApplicationContext applicationContext;
    private final ClusterCommandExecutionProvider clusterCommandExecutionProvider;

    /**
     * Volatile, so a map published by one thread is seen whole by the others without locking on
     * every call.
     */
    private volatile Map<ScanRoleType, SourceClusterScanResultImporter> sourceClusterScanResultImporterMap;

    @Override
    public StreamObserver<UploadScanResultRequest> uploadScanResult(final StreamObserver<UploadScanResultResponse> responseObserver) {
        // This cheap check runs without a lock; the synchronized method checks again, so
        // concurrent first calls build the map only once.
        if (sourceClusterScanResultImporterMap == null) {
            initializeScanResultImporters();
        }

        return new UploadScanResultObserver(responseObserver, clusterCommandExecutionProvider, sourceClusterScanResultImporterMap);
    }

    private synchronized void initializeScanResultImporters() {
        if (sourceClusterScanResultImporterMap != null) {
            return;
        }
        // Collectors.toMap throws IllegalStateException if two beans report the same type. Beans
        // created after this first build are never added.
        sourceClusterScanResultImporterMap = applicationContext.getBeansOfType(SourceClusterScanResultImporter.class).values()
                .stream()
                .collect(Collectors.toMap(SourceClusterScanResultImporter::getType, Function.identity()));
    }

}
