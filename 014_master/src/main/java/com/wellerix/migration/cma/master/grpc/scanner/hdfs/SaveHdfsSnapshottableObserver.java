package com.wellerix.migration.cma.master.grpc.scanner.hdfs;

import com.wellerix.migration.cma.master.commons.domain.scan.data.BaseLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.master.commons.sources.scan.data.hdfs.HdfsLocationProvider;
import com.wellerix.migration.cma.master.commons.sources.scan.data.hdfs.HdfsSnapshottableResult;
import com.wellerix.migration.cma.master.grpc.clusters.ManagedClusterMapper;
import com.wellerix.migration.cma.master.grpc.commons.BaseStreamObserver;
import com.wellerix.migration.cma.master_agent.v1.ManagedClusterId;
import com.wellerix.migration.cma.master_agent.v1.SaveHdfsSnapshottableRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveHdfsSnapshottableResponse;

import io.grpc.stub.StreamObserver;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stream observer for saving HDFS snapshottable locations scan results.
 * This class processes incoming requests and sends back responses to the response observer.
 * It delegates the actual saving operation to the HDFS location provider.
 */
public class SaveHdfsSnapshottableObserver extends BaseStreamObserver<SaveHdfsSnapshottableRequest, SaveHdfsSnapshottableResponse> {

    private static final Logger LOGGER = LoggerFactory.getLogger(SaveHdfsSnapshottableObserver.class);

    /**
     * The HDFS location provider used to save HDFS locations.
     */
    private final HdfsLocationProvider hdfsLocationProvider;

    /**
     * Flag to track whether this is the first request. The flag will set to false after processing the first request.
     */
    private boolean firstRequest = true;

    /**
     * Constructs a new SaveHdfsSnapshottableObserver.
     *
     * @param responseObserver      The stream observer for sending responses back to the client.
     * @param hdfsLocationProvider The provider used to save HDFS locations.
     */
    public SaveHdfsSnapshottableObserver(
            StreamObserver<SaveHdfsSnapshottableResponse> responseObserver,
            HdfsLocationProvider hdfsLocationProvider) {
        super(responseObserver);
        this.hdfsLocationProvider = hdfsLocationProvider;
    }

    /**
     * Implementation of onNextImpl from BaseStreamObserver.
     * Processes a snapshottable scan result request and saves the HDFS locations.
     *
     * @param request The snapshottable scan result request containing HDFS locations.
     */
    @Override
    protected void onNextImpl(SaveHdfsSnapshottableRequest request) {
        // Empty requests are skipped without clearing firstRequest, so the reset happens on the
        // first non-empty request. If every request is empty, the flags are never reset.
        if(request == null || request.getHdfsLocationsCount() == 0){
            LOGGER.warn("Received empty or null HDFS snapshottable scan result request.");
            return;
        }

        // Each request's own cluster id is used for both the save and the response. Only the reset
        // uses the first request's cluster.
        ManagedClusterId managedClusterId = request.getManagedClusterId();

        if (firstRequest) {
            // If this is the first request, delete all previous snapshottable flags for
            // the cluster. This ensures that we have a fresh state for the snapshottable locations.
            hdfsLocationProvider.deleteSnapshottableFlagsForCluster(ManagedClusterMapper.toManagedClusterPK(managedClusterId));
            // The flag is cleared only after the delete call returns, so the reset runs at most
            // once per successful stream.
            firstRequest = false;
        }

        // Save the HDFS locations
        List<HdfsLocation> savedHdfsLocations = hdfsLocationProvider.saveHdfsLocations(
                HdfsSnapshottableResult.builder()
                        .clusterId(ManagedClusterMapper.toClusterId(managedClusterId))
                        .scannedHdfsLocations(request.getHdfsLocationsList().stream()
                                .map(hdfsLocation -> HdfsLocationMapper.toHdfsLocationWithoutId(hdfsLocation,
                                        managedClusterId))
                                .toList()
                        )
                        .build()
        );

        // Send response back to the client with only directory locations
        responseObserver.onNext(SaveHdfsSnapshottableResponse.newBuilder()
                .setManagedClusterId(managedClusterId)
                .addAllHdfsLocations(savedHdfsLocations.stream()
                        .filter(BaseLocation::isDirectory)
                        .map(HdfsLocationMapper::toHdfsLocationWithOnlyPathInfo)
                        .toList()
                )
                .build());
    }

}
