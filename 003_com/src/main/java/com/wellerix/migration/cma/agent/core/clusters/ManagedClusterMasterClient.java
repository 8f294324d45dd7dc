/*
 * Agent-side gRPC client for the master's managed cluster service, with both stubs bound to the
 * cma-master channel. The blocking stub serves unary calls that save a managed cluster or check
 * whether one exists. The asynchronous stub carries the client-streaming upload of the component
 * versions file. saveManagedCluster first converts the domain ManagedCluster, its Server and its
 * Cluster into protobuf messages through the private toClusterServer and toCluster helpers.
 */
package com.wellerix.migration.cma.agent.core.clusters;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.services.configs.ClusterServiceConfig;
import com.wellerix.migration.cma.master.commons.domain.servers.Server;
import com.wellerix.migration.cma.master_agent.v1.Cluster;
import com.wellerix.migration.cma.master_agent.v1.ClusterDetails;
import com.wellerix.migration.cma.master_agent.v1.ClusterSecurity;
import com.wellerix.migration.cma.master_agent.v1.ClusterServer;
import com.wellerix.migration.cma.master_agent.v1.ClusterServerDetails;
import com.wellerix.migration.cma.master_agent.v1.ClusterService;
import com.wellerix.migration.cma.master_agent.v1.ClusterStatus;
import com.wellerix.migration.cma.master_agent.v1.ConfigEntry;
import com.wellerix.migration.cma.master_agent.v1.ManagedClusterExistsRequest;
import com.wellerix.migration.cma.master_agent.v1.ManagedClusterServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.SaveComponentVersionRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveManagedClusterRequest;
import com.google.protobuf.ByteString;

import io.grpc.stub.StreamObserver;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import net.devh.boot.grpc.client.inject.GrpcClient;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Slf4j
public class ManagedClusterMasterClient {
    private final ManagedClusterServiceGrpc.ManagedClusterServiceStub managedClusterServiceStub;
    private final ManagedClusterServiceGrpc.ManagedClusterServiceBlockingStub managedClusterServiceBlockingStub;

    public ManagedClusterMasterClient(@GrpcClient("cma-master") ManagedClusterServiceGrpc.ManagedClusterServiceBlockingStub managedClusterServiceBlockingStub, @GrpcClient("cma-master") ManagedClusterServiceGrpc.ManagedClusterServiceStub managedClusterServiceStub) {
        this.managedClusterServiceBlockingStub = managedClusterServiceBlockingStub;
        this.managedClusterServiceStub = managedClusterServiceStub;
    }

    @Transactional
    public void saveManagedCluster(ManagedCluster managedCluster) {
        ClusterServer clusterServer = toClusterServer(managedCluster, managedCluster.getServer());
        Cluster cluster = toCluster(managedCluster.getCluster());
        SaveManagedClusterRequest request = SaveManagedClusterRequest
                .newBuilder()
                .setManagedCluster(
                        com.wellerix.migration.cma.master_agent.v1.ManagedCluster.newBuilder()
                            .setClusterServer(clusterServer)
                            .setCluster(cluster)
                            .build()
                )
                .build();
        log.trace("send SaveManagedClusterRequest for cluster: {}, server: {}", managedCluster.getCluster().getClusterId(), managedCluster.getServerId());
        managedClusterServiceBlockingStub.saveManagedCluster(request);
        log.trace("Managed cluster successfully sent to master..");
    }

    /**
     * The server id comes from the managed cluster, while the details come from the Server, with
     * the cluster type class id sent by its enum name. Protobuf setters reject null, so url,
     * version and host must be present.
     */
    private static ClusterServer toClusterServer(ManagedCluster source, Server server) {
        return ClusterServer.newBuilder()
                .setServerId(source.getServerId())
                .setServerDetails(
                        ClusterServerDetails.newBuilder()
                                .setServerUrl(server.getServerUrl())
                                .setVersion(server.getVersion())
                                .setSourceTypeClassId(server.getClusterTypeClassId().name())
                                .setHost(server.getHost())
                                .build()
                ).build();
    }

    private Cluster toCluster(com.wellerix.migration.cma.master.commons.domain.clusters.Cluster cluster) {
        // Each service's optional version, link and process user name become empty strings,
        // because protobuf string fields cannot be set to null. Type and name are passed
        // unchanged.
        List<ClusterService> clusterServices = cluster.getServices().stream().map(sourceService ->
                ClusterService.newBuilder()
                        .setType(sourceService.getServiceType())
                        .setName(sourceService.getServiceName())
                        .setVersion(Optional.ofNullable(sourceService.getServiceVersion()).orElse(""))
                        .setLink(Optional.ofNullable(sourceService.getServiceLink()).orElse(""))
                        .setProcessUserName(Optional.ofNullable(sourceService.getProcessUserName()).orElse(""))
                        .build()
        ).toList();
        ClusterSecurity clusterSecurity = ClusterSecurity.newBuilder()
                .setKerberized(cluster.getKerberized())
                .build();
        ClusterStatus clusterStatus = ClusterStatus.newBuilder()
                .setStatus(cluster.getClusterStatus())
                .build();
        // Unlike the service fields, these detail fields get no null defaults, so each must be
        // present. A null config list is treated as empty.
        ClusterDetails.Builder clusterDetailsBuilder = ClusterDetails.newBuilder()
                .setSourceTypeId(cluster.getClusterTypeId().name())
                .setCurrentVersion(cluster.getCurrentVersion())
                .setSourceVersion(cluster.getSourceVersion())
                .setClusterManagerLink(cluster.getClusterManagerLink())
                .setClusterPlatform(cluster.getClusterPlatform())
                .setHiveWarehouseDir(cluster.getHiveWarehouseDir())
                .setHbaseRootDir(cluster.getHbaseRootDir())
                .setRuntimeVersion(cluster.getRuntimeVersion())
                .setSecurity(clusterSecurity)
                .addAllServices(clusterServices)
                .addAllConfigs(
                        Optional.ofNullable(cluster.getClusterServiceConfigs())
                                .orElse(Collections.emptyList()).stream().map(
                                        (ClusterServiceConfig clusterServiceConfig) ->
                                                ConfigEntry.newBuilder()
                                                        .setKey(clusterServiceConfig.getName())
                                                        .setValue(clusterServiceConfig.getConfigValue())
                                                        .build()
                                ).toList()
                );

        // hdfsNamespace is set only when present, so an absent value leaves the protobuf default.
        Optional.ofNullable(cluster.getHdfsNamespace())
                .ifPresent(clusterDetailsBuilder::setHdfsNamespace);

        return Cluster.newBuilder()
                .setClusterId(cluster.getClusterId())
                .setClusterStatus(clusterStatus)
                .setClusterDetails(clusterDetailsBuilder.build())
                .build();
    }

    /**
     * Streams the file in 1024-byte chunks, and every message repeats the execution id.
     * copyFrom(buffer, 0, bytesRead) copies only the bytes read, so a short last chunk carries no
     * stale data: a 2500-byte file is sent as 1024, 1024 and 452 bytes.
     */
    public void uploadComponentVersionScan(Long executionId, String componentJsonPath) {
        SaveComponentVersionResponseObserver responseObserver = SaveComponentVersionResponseObserverFactory.create();
        StreamObserver<SaveComponentVersionRequest> requestStreamObserver = managedClusterServiceStub.saveComponentVersions(responseObserver);
        // The file is opened after the request stream exists, so a missing file, as a
        // FileNotFoundException, also takes the onError path below.
        try (FileInputStream fileInputStream = new FileInputStream(componentJsonPath)) {
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                // Create a chunk with the appropriate size
                SaveComponentVersionRequest request = SaveComponentVersionRequest.newBuilder()
                        .setExecutionId(executionId)
                        .setComponentsJson(ByteString.copyFrom(buffer, 0, bytesRead))
                        .build();
                requestStreamObserver.onNext(request);
            }
            requestStreamObserver.onCompleted();
            // Called only after onCompleted, so the method waits on the response observer instead
            // of returning as soon as the last chunk is queued.
            responseObserver.awaitCompletion();
        } catch (IOException e) {
            log.error("An error occurred while uploading the component.json", e);
            // onError ends the open request stream with a failure, so the master is not left
            // waiting for more chunks. The IOException is then rethrown unchecked.
            requestStreamObserver.onError(e);
            throw new UncheckedIOException("Failed to upload the component.json", e);
        }
    }

    public boolean managedClusterExists(Long serverId, String clusterId) {
        // A single blocking call that returns the master's exists flag for this server id and
        // cluster id pair.
        return managedClusterServiceBlockingStub.managedClusterExists(
                ManagedClusterExistsRequest.newBuilder()
                        .setServerId(serverId)
                        .setClusterId(clusterId)
                        .build()
        ).getExists();
    }

}
