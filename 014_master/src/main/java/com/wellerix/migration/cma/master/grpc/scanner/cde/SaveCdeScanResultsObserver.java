/*
 * Collects one streamed scan upload in memory and hands it to the processor once the stream ends.
 * Metadata messages set the cluster key and add services and virtual clusters, while airflow batch
 * messages add airflows. On completion, process is called a single time with everything gathered.
 * The caller then gets one empty response, or the failure through onError.
 */
package com.wellerix.migration.cma.master.grpc.scanner.cde;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master_agent.v1.CdeAirflowMessage;
import com.wellerix.migration.cma.master_agent.v1.CdeScanMetadata;
import com.wellerix.migration.cma.master_agent.v1.CdeServiceMessage;
import com.wellerix.migration.cma.master_agent.v1.CdeVirtualClusterMessage;
import com.wellerix.migration.cma.master_agent.v1.SaveCdeScanResultsRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveCdeScanResultsResponse;

import io.grpc.stub.StreamObserver;

import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiredArgsConstructor
class SaveCdeScanResultsObserver implements StreamObserver<SaveCdeScanResultsRequest> {

    private static final Logger LOGGER = LoggerFactory.getLogger(SaveCdeScanResultsObserver.class);

    private final StreamObserver<SaveCdeScanResultsResponse> responseObserver;
    private final CdeScanResultProcessor processor;
    /**
     * Set by a metadata message and null until one arrives; a later metadata message replaces it.
     */
    private ManagedClusterPK managedClusterPK;

    private final List<CdeServiceMessage> services = new ArrayList<>();
    private final List<CdeVirtualClusterMessage> vcs = new ArrayList<>();
    private final List<CdeAirflowMessage> airflows = new ArrayList<>();

    @Override
    public void onNext(SaveCdeScanResultsRequest request) {
        if (request.hasScanMetadata()) {
            CdeScanMetadata metadata = request.getScanMetadata();

            this.managedClusterPK = ManagedClusterPK.builder()
                    .clusterId(metadata.getManagedClusterId().getClusterId())
                    .serverId(metadata.getManagedClusterId().getServerId())
                    .build();

            // addAll appends, so services and virtual clusters from several metadata messages
            // accumulate.
            this.services.addAll(metadata.getCdeServicesList());
            this.vcs.addAll(metadata.getCdeVirtualClustersList());
        } else if (request.hasAirflowBatch()) {
            // Airflow batches may come in any number, before or after metadata; a request carrying
            // neither part is ignored.
            this.airflows.addAll(request.getAirflowBatch().getCdeAirflowsList());
        }
    }

    @Override
    public void onError(Throwable throwable) {
        // Only logs; the gathered lists are never processed and no response is sent on this path.
        LOGGER.error("Error in CDE scan results stream for cluster: {}", managedClusterPK, throwable);
    }

    @Override
    public void onCompleted() {
        // Any exception from process, including one caused by a null key when no metadata came,
        // reaches the caller through onError instead of a response.
        try {
            // Single method call - all transformation and processing happens in the processor
            processor.process(managedClusterPK, services, vcs, airflows);

            // The response carries no data and only signals success.
            responseObserver.onNext(SaveCdeScanResultsResponse.getDefaultInstance());
            responseObserver.onCompleted();
        } catch (Exception e) {
            LOGGER.error("Failed to process CDE scan results for cluster: {}", managedClusterPK, e);
            responseObserver.onError(e);
        }
    }
}
