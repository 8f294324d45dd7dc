/*
 * Receives cluster reports from agents on the master instance and turns each into stored server,
 * cluster and managed-cluster records, saved in that order because each record refers to the one
 * before it. After replying, saveManagedCluster starts follow-up work only by publishing
 * application events: a component-version scan command, server-sent refresh events and, for new
 * clusters when the initial scan is on, a Quartz job that carries filesystem scan requests. A
 * static lock makes overlapping saves run one at a time until each transaction ends. The other
 * calls stream component-version results into a per-call observer, answer whether a managed
 * cluster exists, and store an on-prem classic cluster for an existing managed cluster.
 */
package com.wellerix.migration.cma.master.grpc.clusters;

import com.wellerix.migration.cma.master.commons.clusters.ClassicClusterProvider;
import com.wellerix.migration.cma.master.commons.clusters.ClusterProvider;
import com.wellerix.migration.cma.master.commons.clusters.executions.ClusterCommandExecRequest;
import com.wellerix.migration.cma.master.commons.commands.ClusterCommandExecutionProvider;
import com.wellerix.migration.cma.master.commons.commands.ClusterCommandTypeId;
import com.wellerix.migration.cma.master.commons.domain.ccm.ClassicCluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeClassId;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.clusters.services.configs.ClusterServiceConfig;
import com.wellerix.migration.cma.master.commons.domain.servers.Server;
import com.wellerix.migration.cma.master.commons.quartz.JobDescriptor;
import com.wellerix.migration.cma.master.commons.quartz.StartJob;
import com.wellerix.migration.cma.master.commons.scan.ScanProperties;
import com.wellerix.migration.cma.master.commons.sources.ServerProvider;
import com.wellerix.migration.cma.master.commons.sources.SourceProvider;
import com.wellerix.migration.cma.master.commons.sse.EventType;
import com.wellerix.migration.cma.master.commons.sse.SseEvent;
import com.wellerix.migration.cma.master.commons.utils.OzoneUtils;
import com.wellerix.migration.cma.master.commons.utils.ParcelUtils;
import com.wellerix.migration.cma.master.commons.utils.SchedulerUtils;
import com.wellerix.migration.cma.master.core.commands.ClusterCommandExecRequestJob;
import com.wellerix.migration.cma.master.core.managed_clusters.ClusterMapper;
import com.wellerix.migration.cma.master.core.managed_clusters.ManagedClusterService;
import com.wellerix.migration.cma.master.core.scanner.hdfs.HdfsUtils;
import com.wellerix.migration.cma.master.core.sources.ManagedClusterNotFoundException;
import com.wellerix.migration.cma.master.core.sources.SourceMapper;
import com.wellerix.migration.cma.master_agent.v1.ClusterDetails;
import com.wellerix.migration.cma.master_agent.v1.ClusterServer;
import com.wellerix.migration.cma.master_agent.v1.ManagedCluster;
import com.wellerix.migration.cma.master_agent.v1.ManagedClusterExistsRequest;
import com.wellerix.migration.cma.master_agent.v1.ManagedClusterExistsResponse;
import com.wellerix.migration.cma.master_agent.v1.ManagedClusterServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.SaveComponentVersionRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveComponentVersionResponse;
import com.wellerix.migration.cma.master_agent.v1.SaveManagedClusterRequest;
import com.google.protobuf.Empty;

import io.grpc.stub.StreamObserver;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.devh.boot.grpc.server.service.GrpcService;

import org.apache.commons.lang3.StringUtils;
import org.quartz.JobDataMap;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * The bean is created only when cma.instance.type is master, and Lombok's constructor fills every
 * final field below by injection.
 */
@GrpcService
@ConditionalOnProperty(prefix = "cma.instance", name = "type", havingValue = "master")
@RequiredArgsConstructor
@Slf4j
public class ManagedClusterMasterService extends ManagedClusterServiceGrpc.ManagedClusterServiceImplBase {

    /**
     * Static, so one lock is shared by every instance in the JVM; saveManagedCluster takes it, and
     * the transaction synchronization releases it, so the release happens on the transaction's
     * completion and not at method return.
     */
    private static final Lock SAVE_LOCK = new ReentrantLock();

    private final ServerProvider serverProvider;
    private final ClusterProvider clusterProvider;
    private final SourceProvider sourceProvider;
    private final ClusterCommandExecutionProvider clusterCommandExecutionProvider;
    private final ApplicationEventPublisher applicationEventPublisher;
    private final ClassicClusterProvider classicClusterProvider;
    private final ManagedClusterService managedClusterService;
    private final ScanProperties scanProperties;

    @Override
    @Transactional
    public void saveManagedCluster(SaveManagedClusterRequest request, StreamObserver<Empty> responseObserver) {
        log.trace("received SaveManagedClusterRequest: {}", request);
        // Held until this transaction ends, so two clusters of one new server sent at once (a
        // cluster and its -cde cluster) don't both insert the server.
        SAVE_LOCK.lock();
        // afterCompletion runs whether the transaction commits or rolls back, so a failed save
        // still releases the lock, and the next save reads the server row the previous one
        // committed.
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
            @Override
            public void afterCompletion(int status) {
                SAVE_LOCK.unlock();
            }
        });
        ManagedCluster managedCluster = request.getManagedCluster();
        // The existence probe has to run before anything is saved, because after saveSource the
        // cluster would always be found and the initial filesystem scan would never start.
        boolean isNewCluster;
        try {
            managedClusterService.getManagedCluster(managedCluster.getClusterServer().getServerId(), managedCluster.getCluster().getClusterId());
            isNewCluster = false;
        } catch (ManagedClusterNotFoundException e) {
            // new cluster
            isNewCluster = true;
        }

        // Server first, then cluster, then managed cluster: the cluster takes its server id from
        // the saved server, and the managed cluster links both saved records.
        Server sourceServer = saveSourceServer(managedCluster.getClusterServer());
        Cluster cluster = saveSourceCluster(sourceServer, managedCluster.getCluster());
        com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster source = saveSource(cluster);
        // The agent is answered here, before the scans and events below and before the
        // method-level transaction commits on return.
        responseObserver.onNext(Empty.getDefaultInstance());
        responseObserver.onCompleted();
        // Runs for every save, new or existing; only some cluster types actually produce a command
        // request, see scanComponentVersion.
        scanComponentVersion(source.getManagedClusterId(), source.getClusterTypeId());
        applicationEventPublisher.publishEvent(SseEvent.builder()
                .source(this)
                .eventType(EventType.CLUSTER_REFRESHED)
                .payload(ClusterMapper.toManagedClusterView(source))
                .build());
        //Scan the filesystem for new managed clusters only and if the initial scan is enabled in the properties
        if (scanProperties.isInitialScanEnabled() && isNewCluster) {
            // The data-refreshed event follows the scan request; it carries the source cluster
            // view, while the earlier event carries the managed cluster view.
            scanFileSystems(source);
            applicationEventPublisher.publishEvent(SseEvent.builder()
                    .source(this)
                    .eventType(EventType.CLUSTER_DATA_REFRESHED)
                    .payload(SourceMapper.toSourceClusterView(cluster))
                    .build());
        }
    }

    /**
     * Copies the agent's server details into a Server keyed by the agent-reported server id; the
     * type class comes from parsing the reported string with ClusterTypeClassId.valueOf.
     */
    private Server saveSourceServer(ClusterServer clusterServer) {
        return serverProvider.saveServer(Server.builder()
                .id(clusterServer.getServerId())
                .serverUrl(clusterServer.getServerDetails().getServerUrl())
                .clusterTypeClassId(ClusterTypeClassId.valueOf(clusterServer.getServerDetails().getSourceTypeClassId()))
                .version(clusterServer.getServerDetails().getVersion())
                .host(clusterServer.getServerDetails().getHost())
                .build());
    }

    /**
     * Maps the agent's cluster message to the domain Cluster; each config and service row is
     * stamped with the same server and cluster ids so they belong to this cluster. The raw runtime
     * version goes into the full-version field, and the normalized form from
     * getClouderaRuntimeVersion goes into the short one. hdfsNamespace becomes null when the
     * message does not set it, rather than the protobuf default.
     */
    private Cluster saveSourceCluster(final Server sourceServer, com.wellerix.migration.cma.master_agent.v1.Cluster cluster) {
        ClusterDetails clusterDetails = cluster.getClusterDetails();
        return clusterProvider.saveCluster(Cluster.builder()
                .serverId(sourceServer.getId())
                .clusterId(cluster.getClusterId())
                .server(sourceServer)
                .clusterStatus(cluster.getClusterStatus().getStatus())
                .currentVersion(clusterDetails.getCurrentVersion())
                .sourceVersion(clusterDetails.getSourceVersion())
                .runtimeVersion(clusterDetails.getRuntimeVersion())
                .clouderaRuntimeFullVersion(clusterDetails.getRuntimeVersion())
                .clouderaRuntimeVersion(getClouderaRuntimeVersion(clusterDetails.getRuntimeVersion()))
                .kerberized(clusterDetails.getSecurity().getKerberized())
                .hbaseRootDir(clusterDetails.getHbaseRootDir())
                .hiveWarehouseDir(clusterDetails.getHiveWarehouseDir())
                .clusterManagerLink(clusterDetails.getClusterManagerLink())
                .clusterPlatform(clusterDetails.getClusterPlatform())
                .hdfsNamespace(clusterDetails.hasHdfsNamespace() ? clusterDetails.getHdfsNamespace() : null)
                .clusterTypeId(ClusterTypeId.fromString(clusterDetails.getSourceTypeId()))
                .clusterServiceConfigs(clusterDetails.getConfigsList().stream()
                        .<ClusterServiceConfig>map(entry -> ClusterServiceConfig.builder()
                                .serverId(sourceServer.getId())
                                .clusterId(cluster.getClusterId())
                                .configValue(entry.getValue())
                                .name(entry.getKey())
                                .build()
                        )
                        .toList())
                .services(clusterDetails.getServicesList().stream()
                        .map(clusterService -> com.wellerix.migration.cma.master.commons.domain.clusters.ClusterService.builder()
                                .serverId(sourceServer.getId())
                                .clusterId(cluster.getClusterId())
                                .serviceName(clusterService.getName())
                                .serviceType(clusterService.getType())
                                .serviceLink(clusterService.getLink())
                                .serviceVersion(clusterService.getVersion())
                                .processUserName(clusterService.getProcessUserName())
                                .build()
                        )
                        .toList())
                .build());
    }

    /**
     * The managed cluster's name is set to the cluster id, and its type is copied from the saved
     * cluster.
     */
    private com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster saveSource(final Cluster sourceCluster) {
        return sourceProvider.saveManagedCluster(com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster.builder()
                .serverId(sourceCluster.getServerId())
                .clusterId(sourceCluster.getClusterId())
                .server(sourceCluster.getServer())
                .cluster(sourceCluster)
                .clusterTypeId(sourceCluster.getClusterTypeId())
                .name(sourceCluster.getClusterId())
                .build());
    }

    /**
     * Only CDH5, CDH6 and CDP_PVC_BASE clusters get a COMPONENT_VERSION_SCAN request; for any
     * other type nothing is published. The request is handed to the application event publisher
     * rather than run here.
     */
    private void scanComponentVersion(final ManagedClusterPK managedClusterId, final ClusterTypeId clusterTypeId) {
        if (clusterTypeId == ClusterTypeId.CDH5 || clusterTypeId == ClusterTypeId.CDH6 || clusterTypeId == ClusterTypeId.CDP_PVC_BASE) {
            ClusterCommandExecRequest request = ClusterCommandExecRequest.builder()
                    .managedClusterId(managedClusterId)
                    .commandTypeId(ClusterCommandTypeId.COMPONENT_VERSION_SCAN.type)
                    .build();
            applicationEventPublisher.publishEvent(request);
        }
    }

    /**
     * Builds one root ("/") scan request per OZONE or HDFS service; other service types map to
     * null and are filtered out, and a null service list counts as empty. The set merges requests
     * that are equal. The requests go into the job data under "requests" for
     * ClusterCommandExecRequestJob, with a job key derived from the managed cluster id string. A
     * job is published even when the set is empty.
     */
    private void scanFileSystems(com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster managedCluster) {
        Set<ClusterCommandExecRequest> requests = Optional.ofNullable(managedCluster.getCluster().getServices()).orElse(List.of()).stream()
                .map(service -> {
                    if (Objects.equals(service.getServiceType(), "OZONE")) {
                        return OzoneUtils.getOzoneFolderScanRequest(managedCluster, "/");
                    } else if (Objects.equals(service.getServiceType(), "HDFS")) {
                        return HdfsUtils.getHdfsFolderScanRequest(managedCluster, "/");
                    }
                    return null;
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
        JobDescriptor jobDescriptor = JobDescriptor.builder()
                .jobKey(SchedulerUtils.createInitialFileSystemScanRequesterJobKey(managedCluster.getManagedClusterId().toString()))
                .jobClass(ClusterCommandExecRequestJob.class)
                .jobDataMap(new JobDataMap(Map.of(
                        "requests", requests
                )))
                .build();
        applicationEventPublisher.publishEvent(StartJob.builder()
                .jobDescriptor(jobDescriptor)
                .source(this)
                .build());
    }

    @Override
    public StreamObserver<SaveComponentVersionRequest> saveComponentVersions(StreamObserver<SaveComponentVersionResponse> responseObserver) {
        // Each stream gets a new observer, because the observer buffers that one stream's bytes
        // and execution id.
        return new SaveComponentVersionScanObserver(responseObserver, clusterCommandExecutionProvider, clusterProvider);
    }

    /**
     * Existence is inferred from whether the lookup throws ManagedClusterNotFoundException;
     * exactly one response with the flag is sent either way, and other exceptions are not caught.
     */
    @Override
    public void managedClusterExists(ManagedClusterExistsRequest request, StreamObserver<ManagedClusterExistsResponse> responseObserver) {
        boolean managedClusterExists = false;

        try {
            sourceProvider.getManagedCluster(ManagedClusterPK.builder()
                    .clusterId(request.getClusterId())
                    .serverId(request.getServerId())
                    .build());
            managedClusterExists = true;
        } catch (ManagedClusterNotFoundException exception) {
            log.debug("Managed cluster not found for request: {}", request);
        }

        responseObserver.onNext(ManagedClusterExistsResponse.newBuilder()
                .setExists(managedClusterExists)
                .build());
        responseObserver.onCompleted();
    }

    /**
     * The managed cluster must already exist; the lookup failure and any other exception are
     * logged and sent to the caller through onError instead of leaving the method.
     */
    @Override
    @Transactional
    public void saveOnpremClassicCluster(com.wellerix.migration.cma.master_agent.v1.SaveOnpremClassicClusterRequest request, io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.SaveOnpremClassicClusterResponse> responseObserver) {
        try {
            com.wellerix.migration.cma.master_agent.v1.ManagedClusterId managedClusterId = request.getManagedClusterId();
            log.trace("Received save Classic Cluster request for managed cluster: {}", managedClusterId);

            com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster managedCluster = managedClusterService.getManagedCluster(managedClusterId.getServerId(), managedClusterId.getClusterId());

            ClassicCluster classicCluster = classicClusterProvider.saveOnpremClassicCluster(managedCluster, request.getCrn());

            responseObserver.onNext(
                    com.wellerix.migration.cma.master_agent.v1.SaveOnpremClassicClusterResponse.newBuilder()
                            .setName(classicCluster.getName())
                            .build());
            responseObserver.onCompleted();
        } catch (Exception e) {
            log.error("An error occurred while processing Classic Cluster request", e);
            responseObserver.onError(e);
        }
    }

    /**
     * Prefers the version extracted by ParcelUtils; if that comes back null, empty or whitespace,
     * isNotBlank is false and the raw runtime version is returned unchanged.
     */
    private String getClouderaRuntimeVersion(final String runtimeVersion) {
        String clouderaRuntimeVersion = ParcelUtils.getRuntimeVersion(runtimeVersion);
        return StringUtils.isNotBlank(clouderaRuntimeVersion) ? clouderaRuntimeVersion : runtimeVersion;
    }

}
