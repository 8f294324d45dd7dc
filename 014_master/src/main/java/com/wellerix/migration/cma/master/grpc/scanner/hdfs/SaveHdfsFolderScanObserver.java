package com.wellerix.migration.cma.master.grpc.scanner.hdfs;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.BaseLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.master.commons.sources.scan.data.FSScanningModeType;
import com.wellerix.migration.cma.master.commons.sources.scan.data.hdfs.HdfsLocationProvider;
import com.wellerix.migration.cma.master.commons.sources.scan.data.hdfs.HdfsScanFolderResult;
import com.wellerix.migration.cma.master.grpc.clusters.ManagedClusterMapper;
import com.wellerix.migration.cma.master.grpc.commons.BaseStreamObserver;
import com.wellerix.migration.cma.master_agent.v1.SaveHdfsFolderScanResultRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveHdfsFolderScanResultResponse;

import io.grpc.stub.StreamObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stream observer for saving HDFS folder scan results.
 * This class processes incoming request and sends back responses to the response observer.
 * It delegates the actual saving operation to the HDFS location provider.
 */
public class SaveHdfsFolderScanObserver extends BaseStreamObserver<SaveHdfsFolderScanResultRequest, SaveHdfsFolderScanResultResponse> {

    private static final Logger LOGGER = LoggerFactory.getLogger(SaveHdfsFolderScanObserver.class);

    /**
     * The HDFS location provider used to save HDFS locations.
     */
    private final HdfsLocationProvider hdfsLocationProvider;

    /**
     * A map to keep track of processed locations by their parent path.
     * Used for cleanup operations on completion.
     */
    private final Map<String, List<Long>> processedLocations = new HashMap<>();

    /**
     * The managed cluster ID. It will be set from the first request.
     */
    private ManagedClusterPK managedClusterId;

    /**
     * The scan mode. It will be set from the first request.
     */
    private String scanMode;

    /**
     * The Kerberos principal used for the scan. It will be set from the first request.
     */
    private String principal;

    /**
     * Constructs a new SaveHdfsFolderScanObserver.
     *
     * @param responseObserver     The stream observer for sending responses back to the client.
     * @param hdfsLocationProvider The provider used to save HDFS locations.
     */
    public SaveHdfsFolderScanObserver(
            StreamObserver<SaveHdfsFolderScanResultResponse> responseObserver,
            HdfsLocationProvider hdfsLocationProvider) {
        super(responseObserver);
        this.hdfsLocationProvider = hdfsLocationProvider;
    }

    /**
     * Implementation of onNextImpl from BaseStreamObserver.
     * Processes a scan result request and saves the HDFS locations.
     *
     * @param request The scan result request containing HDFS locations.
     */
    @Override
    public void onNextImpl(SaveHdfsFolderScanResultRequest request) {
        // A null request is skipped before the cluster id is captured, so it cannot fix the
        // stream's cluster.
        if (request == null) {
            LOGGER.warn("Received empty or null HDFS folder scan result request.");
            return;
        }

        // The first non-null request fixes the cluster, scan mode and principal for the rest of
        // the stream. Later requests still pass their own scan mode and principal to the save, but
        // cleanup in onCompleted uses only these first values.
        if (managedClusterId == null) {
            managedClusterId = ManagedClusterMapper.toManagedClusterPK(request.getManagedClusterId());
            scanMode = request.getScanMode();
            principal = request.getPrincipal();
        }

        LOGGER.trace("Received HDFS folder scan result request for managed cluster: {}", managedClusterId);

        // Save the scanned HDFS locations
        List<HdfsLocation> savedHdfsLocations = hdfsLocationProvider.saveHdfsLocations(
                HdfsScanFolderResult.builder()
                        .fsScanningModeType(FSScanningModeType.fromString(request.getScanMode()))
                        .parentPath(request.getParentPath())
                        .kerberosPrincipal(request.getPrincipal())
                        .clusterId(ClusterPK.builder()
                                .serverId(managedClusterId.getServerId())
                                .clusterId(managedClusterId.getClusterId())
                                .build())
                        .scannedHdfsLocations(request.getScannedHdfsLocationsList().stream()
                                .map(hdfsLocation -> HdfsLocationMapper.toHdfsLocationWithoutId(hdfsLocation,
                                        request.getManagedClusterId()))
                                .toList()
                        )
                        .build(),
                false
        );

        // Send response back to the client with only directory locations
        responseObserver.onNext(SaveHdfsFolderScanResultResponse.newBuilder()
                .setManagedClusterId(request.getManagedClusterId())
                .addAllSavedHdfsLocations(savedHdfsLocations.stream()
                        .filter(BaseLocation::isDirectory)
                        .map(HdfsLocationMapper::toHdfsLocationWithOnlyPathInfo)
                        .toList()
                )
                .build());

        // Track processed locations for cleanup on completion
        processedLocations.computeIfAbsent(request.getParentPath(), k -> new ArrayList<>())
                .addAll(savedHdfsLocations.stream().map(BaseLocation::getId).toList());
    }

    /**
     * Cleanup runs once the stream ends. For each parent path that had at least one saved
     * location, ids already stored under that path but not returned by any save in this stream are
     * deleted or status-updated. For example, stored {1, 2, 3} with saved {1, 3} sends {2}.
     */
    @Override
    public void onCompleted() {
        LOGGER.trace("HDFS folder scan result saved successfully!");

        // Parent paths whose saves returned no ids are skipped, so their stored locations stay
        // untouched. If no request arrived, the map is empty and the unset cluster id is never
        // read.
        processedLocations.entrySet().stream()
                .filter(entry -> !entry.getValue().isEmpty())
                .forEach(entry -> {
                    List<Long> existingLocationIds = hdfsLocationProvider.getLocationIdsByParentPath(
                            managedClusterId, entry.getKey());
                    Set<Long> locationIdsToDelete = existingLocationIds.stream()
                            .filter(locationId -> !entry.getValue().contains(locationId))
                            .collect(Collectors.toSet());
                    if (!locationIdsToDelete.isEmpty()) {
                        LOGGER.trace("Deleting {} HDFS locations for parent path: {}", locationIdsToDelete.size(), entry.getKey());
                        // The scan mode and principal passed here are the ones captured from the
                        // first request.
                        hdfsLocationProvider.deleteOrStatusUpdateLocations(locationIdsToDelete, scanMode, principal);
                    }
                });

        // Base completion runs only after all cleanup calls have returned.
        super.onCompleted();
    }
}
