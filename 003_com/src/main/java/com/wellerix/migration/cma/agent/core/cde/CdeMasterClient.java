/*
 * Agent-side gRPC client that sends CDE inventory to the cma-master and reads resource paths back
 * from it. Each save method opens one client-streaming saveCdeScanResults call, sends a single
 * metadata message first and then one message per Airflow DAG. It then closes the stream and
 * blocks on SaveCdeResponseObserver until the exchange ends. saveCdeScanResults lists every
 * service and virtual cluster of a scan in the metadata, while saveCdeAirflows sends Git-sourced
 * DAGs with no services, no clusters and empty ids. toAirflowMessage maps each DAG to its protobuf
 * form, replacing null strings and lists with empty ones.
 */
package com.wellerix.migration.cma.agent.core.cde;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master_agent.v1.CdeAirflowBatch;
import com.wellerix.migration.cma.master_agent.v1.CdeAirflowMessage;
import com.wellerix.migration.cma.master_agent.v1.CdeResourceMessage;
import com.wellerix.migration.cma.master_agent.v1.CdeResourcePoolMessage;
import com.wellerix.migration.cma.master_agent.v1.CdeScanMetadata;
import com.wellerix.migration.cma.master_agent.v1.CdeServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.CdeServiceMessage;
import com.wellerix.migration.cma.master_agent.v1.CdeVirtualClusterMessage;
import com.wellerix.migration.cma.master_agent.v1.GetCdeResourcePathsRequest;
import com.wellerix.migration.cma.master_agent.v1.GetCdeResourcePathsResponse;
import com.wellerix.migration.cma.master_agent.v1.ManagedClusterId;
import com.wellerix.migration.cma.master_agent.v1.SaveCdeScanResultsRequest;

import io.grpc.stub.StreamObserver;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import net.devh.boot.grpc.client.inject.GrpcClient;

import org.springframework.stereotype.Component;

@Component
@Slf4j
public class CdeMasterClient {

    /**
     * The async stub is needed for the client-streaming save call.
     */
    private final CdeServiceGrpc.CdeServiceStub cdeServiceStub;
    /**
     * The blocking stub serves the single request-response call in getCdeResourcePaths.
     */
    private final CdeServiceGrpc.CdeServiceBlockingStub cdeServiceBlockingStub;

    public CdeMasterClient(
            @GrpcClient("cma-master") CdeServiceGrpc.CdeServiceStub cdeServiceStub,
            @GrpcClient("cma-master") CdeServiceGrpc.CdeServiceBlockingStub cdeServiceBlockingStub) {
        this.cdeServiceStub = cdeServiceStub;
        this.cdeServiceBlockingStub = cdeServiceBlockingStub;
    }

    public void saveCdeScanResults(ManagedClusterPK managedClusterPK, CdeScanResult scanResult) {
        log.info("Sending CDE scan results to master for cluster: {}", managedClusterPK);

        // A fresh observer is made for each call, because it tracks the completion of that one
        // stream only.
        SaveCdeResponseObserver responseObserver = new SaveCdeResponseObserver();
        StreamObserver<SaveCdeScanResultsRequest> requestStream = cdeServiceStub.saveCdeScanResults(responseObserver);

        try {
            // Build scan metadata
            CdeScanMetadata.Builder metadataBuilder = CdeScanMetadata.newBuilder()
                    .setManagedClusterId(toManagedClusterId(managedClusterPK));

            // Counted while the metadata is built, so the success log does not need a second pass
            // over the DAGs.
            int totalAirflows = 0;
            for (CdeScanResult.CdeServiceResult service : scanResult.getServices()) {
                // The service id and name are set without nullToEmpty, and protobuf setters throw
                // on null. A null value there jumps to the catch, which fails the stream and
                // rethrows.
                metadataBuilder.addCdeServices(CdeServiceMessage.newBuilder()
                        .setServiceId(service.getServiceId())
                        .setName(service.getName())
                        .setStatus(nullToEmpty(service.getStatus()))
                        .setEnvironmentName(nullToEmpty(service.getEnvironmentName()))
                        .build());

                for (CdeScanResult.CdeVirtualClusterResult vc : service.getVirtualClusters()) {
                    metadataBuilder.addCdeVirtualClusters(CdeVirtualClusterMessage.newBuilder()
                            .setServiceId(service.getServiceId())
                            .setVcId(vc.getVcId())
                            .setName(vc.getName())
                            .setStatus(nullToEmpty(vc.getStatus()))
                            .setVcApiUrl(nullToEmpty(vc.getVcApiUrl()))
                            .build());
                    // For example, 2 clusters holding 3 and 0 DAGs give totalAirflows 3, and the
                    // stream carries 4 messages: the metadata plus 3 DAG messages.
                    totalAirflows += vc.getAirflows().size();
                }
            }

            // Send metadata as first message
            SaveCdeScanResultsRequest metadataRequest = SaveCdeScanResultsRequest.newBuilder()
                    .setScanMetadata(metadataBuilder.build())
                    .build();
            // Sent before any DAG message. Each DAG message carries only service and cluster ids,
            // and the services and clusters themselves are described only here.
            requestStream.onNext(metadataRequest);

            // Send airflows in batches of one airflow each
            for (CdeScanResult.CdeServiceResult service : scanResult.getServices()) {
                for (CdeScanResult.CdeVirtualClusterResult vc : service.getVirtualClusters()) {
                    for (AirflowDag airflow : vc.getAirflows()) {
                        // Each batch holds exactly one DAG, so N DAGs cost N stream messages after
                        // the metadata.
                        SaveCdeScanResultsRequest airflowRequest = SaveCdeScanResultsRequest.newBuilder()
                                .setAirflowBatch(CdeAirflowBatch.newBuilder()
                                        .addCdeAirflows(toAirflowMessage(service.getServiceId(), vc.getVcId(), airflow))
                                        .build())
                                .build();
                        requestStream.onNext(airflowRequest);
                    }
                }
            }

            // The stream must be half-closed before waiting. A client-streaming server normally
            // replies only after the client completes, so waiting first would block.
            requestStream.onCompleted();
            responseObserver.awaitCompletion();
            log.info("Successfully sent {} services, {} VCs, {} airflows to master",
                    scanResult.getServices().size(),
                    scanResult.getServices().stream().mapToInt(s -> s.getVirtualClusters().size()).sum(),
                    totalAirflows);
        } catch (Exception e) {
            // onError cancels the call, so the master does not wait for more messages. Rethrowing
            // then passes the original failure on to the caller.
            requestStream.onError(e);
            throw e;
        }
    }

    /**
     * Saves Git-sourced Airflow DAG definitions to the master for a cluster.
     *
     * @param managedClusterPK the cluster identifier
     * @param airflows         the parsed DAG definitions from the Git repository
     */
    public void saveCdeAirflows(ManagedClusterPK managedClusterPK, List<AirflowDag> airflows) {
        // Uses the same streaming call as saveCdeScanResults, but the metadata carries only the
        // cluster id.
        log.info("Sending {} Git-sourced Airflow DAGs to master for cluster: {}", airflows.size(), managedClusterPK);

        SaveCdeResponseObserver responseObserver = new SaveCdeResponseObserver();
        StreamObserver<SaveCdeScanResultsRequest> requestStream = cdeServiceStub.saveCdeScanResults(responseObserver);

        try {
            // Send metadata with empty service/VC info
            SaveCdeScanResultsRequest metadataRequest = SaveCdeScanResultsRequest.newBuilder()
                    .setScanMetadata(CdeScanMetadata.newBuilder()
                            .setManagedClusterId(toManagedClusterId(managedClusterPK))
                            .build())
                    .build();
            // The metadata still goes first, in the same message order as saveCdeScanResults.
            requestStream.onNext(metadataRequest);

            // Send each DAG individually
            for (AirflowDag airflow : airflows) {
                SaveCdeScanResultsRequest airflowRequest = SaveCdeScanResultsRequest.newBuilder()
                        .setAirflowBatch(CdeAirflowBatch.newBuilder()
                                .addCdeAirflows(toAirflowMessage("", "", airflow))
                                .build())
                        .build();
                // Each DAG is sent with empty service and cluster ids, so none of these DAGs is
                // tied to a virtual cluster in the message.
                requestStream.onNext(airflowRequest);
            }

            requestStream.onCompleted();
            responseObserver.awaitCompletion();
            log.info("Successfully sent {} Git-sourced Airflow DAGs to master", airflows.size());
        } catch (Exception e) {
            // As in saveCdeScanResults, the stream is cancelled before the exception is rethrown.
            requestStream.onError(e);
            throw e;
        }
    }

    public GetCdeResourcePathsResponse getCdeResourcePaths(long transitionId, long transitionStepId) {
        log.info("Getting CDE resource paths from master for transition: {}, step: {}", transitionId, transitionStepId);
        // A unary request through the blocking stub, so the response is returned directly and a
        // gRPC failure is thrown to the caller.
        return cdeServiceBlockingStub.getCdeResourcePathsForTransition(GetCdeResourcePathsRequest.newBuilder()
                .setTransitionId(transitionId)
                .setTransitionStepId(transitionStepId)
                .build());
    }

    private CdeAirflowMessage toAirflowMessage(String serviceId, String vcId, AirflowDag airflow) {
        // serviceId and vcId are set as given with no null check. The callers here pass ids from
        // the scan result or "".
        CdeAirflowMessage.Builder builder = CdeAirflowMessage.newBuilder()
                .setServiceId(serviceId)
                .setVcId(vcId)
                .setName(nullToEmpty(airflow.getName()))
                .setDagId(nullToEmpty(airflow.getId()))
                .setCron(nullToEmpty(airflow.getCron()))
                .setActive(airflow.isActive())
                .addAllOperators(airflow.getOperators() != null ? airflow.getOperators() : List.of())
                .addAllTriggers(airflow.getTriggers() != null ? airflow.getTriggers() : List.of())
                .addAllTriggeredBy(airflow.getTriggeredBy() != null ? airflow.getTriggeredBy() : List.of())
                .setAirflowVersion(nullToEmpty(airflow.getAirflowVersion()))
                .setDagContent(nullToEmpty(airflow.getDagContent()));

        // Null pools, and null resource lists inside a pool, are skipped, so the message then
        // holds fewer entries and no error is raised.
        if (airflow.getResourcePools() != null) {
            for (AirflowDag.ResourcePool pool : airflow.getResourcePools()) {
                CdeResourcePoolMessage.Builder poolBuilder = CdeResourcePoolMessage.newBuilder()
                        .setPoolName(nullToEmpty(pool.getPoolName()));

                if (pool.getResources() != null) {
                    for (AirflowDag.Resource resource : pool.getResources()) {
                        poolBuilder.addResources(CdeResourceMessage.newBuilder()
                                .setName(nullToEmpty(resource.getName()))
                                .setSize(resource.getSize())
                                .setPathToResourceOnAgent(nullToEmpty(resource.getPathToResourceOnAgent()))
                                .build());
                    }
                }

                builder.addResourcePools(poolBuilder.build());
            }
        }

        return builder.build();
    }

    private ManagedClusterId toManagedClusterId(ManagedClusterPK pk) {
        return ManagedClusterId.newBuilder()
                .setServerId(pk.getServerId())
                .setClusterId(pk.getClusterId())
                .build();
    }

    /**
     * Generated protobuf string setters throw on null, so optional values are sent as "" instead.
     */
    private String nullToEmpty(String value) {
        return value != null ? value : "";
    }
}
