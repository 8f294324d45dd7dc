/*
 * Persists streamed Ozone folder scan results for one bucket, then removes stale entries. Each
 * request's scanned locations are mapped and saved under that request's parent path. The
 * directories among the saved locations are sent back with path info only, and the saved ids are
 * recorded per parent path. The bucket id, scan mode and principal come from the first non-null
 * request and are reused for the rest of the stream. On completion, each stored location under a
 * recorded parent path whose id was not saved in this stream is passed to
 * deleteOrStatusUpdateLocations.
 */
package com.wellerix.migration.cma.master.grpc.scanner.ozone;

import com.wellerix.migration.cma.master.commons.domain.scan.data.BaseLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocation;
import com.wellerix.migration.cma.master.commons.sources.scan.data.FSScanningModeType;
import com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.OzoneScanFolderResult;
import com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.location.OzoneLocationProvider;
import com.wellerix.migration.cma.master.grpc.commons.BaseStreamObserver;
import com.wellerix.migration.cma.master.grpc.scanner.ozone.location.OzoneLocationMapper;
import com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultResponse;

import io.grpc.stub.StreamObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaveOzoneFolderScanObserver
        extends BaseStreamObserver<SaveOzoneFolderScanResultRequest, SaveOzoneFolderScanResultResponse> {

    private static final Logger LOGGER = LoggerFactory.getLogger(SaveOzoneFolderScanObserver.class);
    private final OzoneLocationProvider ozoneLocationProvider;
    private Long bucketNamespaceId;
    private String scanMode;
    private String principal;
    /**
     * Maps each parent path to the ids saved during this stream. Repeated requests for the same
     * path append to one list, and onCompleted treats that list as the set of ids to keep.
     */
    private final Map<String, List<Long>> processedLocations = new HashMap<>();

    public SaveOzoneFolderScanObserver(StreamObserver<SaveOzoneFolderScanResultResponse> responseObserver, OzoneLocationProvider ozoneLocationProvider) {
        super(responseObserver);
        this.ozoneLocationProvider = ozoneLocationProvider;
    }

    @Override
    public void onNextImpl(SaveOzoneFolderScanResultRequest request) {
        if (request == null) {
            LOGGER.warn("Received empty or null OZONE folder scan result request.");
            return;
        }

        // Only the first request sets these fields, so later requests reuse its bucket id even if
        // they carry a different one.
        if (bucketNamespaceId == null) {
            bucketNamespaceId = request.getBucketNamespaceId();
            scanMode = request.getScanMode();
            principal = request.getPrincipal();
        }

        LOGGER.trace("Received OZONE folder scan result request for bucket: {}", bucketNamespaceId);
        // The bucket id comes from the first request, while scan mode and principal are read from
        // the current request.
        List<OzoneLocation> savedOzoneLocations = ozoneLocationProvider.saveOzoneLocations(OzoneScanFolderResult.builder()
                .bucketNamespaceId(bucketNamespaceId)
                .parentPath(request.getParentPath())
                .fsScanningModeType(FSScanningModeType.fromString(request.getScanMode()))
                .kerberosPrincipal(request.getPrincipal())
                .scannedOzoneLocations(request.getScannedOzoneLocationsList().stream()
                        .map(OzoneLocationMapper::toOzoneLocation)
                        .toList())
                .build(), false);

        // Only saved entries whose isDirectory is true are sent back, reduced to their path info.
        responseObserver.onNext(SaveOzoneFolderScanResultResponse.newBuilder()
                .setBucketNamespaceId(bucketNamespaceId)
                .addAllSavedOzoneLocations(savedOzoneLocations.stream()
                        .filter(BaseLocation::isDirectory)
                        .map(OzoneLocationMapper::toOzoneLocationWithOnlyPathInfo)
                        .toList())
                .build());
        processedLocations.computeIfAbsent(request.getParentPath(), k -> new ArrayList<>())
                .addAll(savedOzoneLocations.stream().map(BaseLocation::getId).toList());
    }

    @Override
    public void onCompleted() {
        LOGGER.trace("OZONE folder scan result saved successfully!");
        // Example: if parent /a recorded ids [1, 2] and the store holds [1, 2, 3] under /a, id 3
        // is collected and passed on. Paths whose recorded list is empty are skipped, so no
        // cleanup runs for them. With no requests at all, the map is empty and nothing is deleted.
        processedLocations.entrySet().stream()
                .filter(entry -> !entry.getValue().isEmpty())
                .forEach(entry -> {
                    List<Long> existingLocationIds = ozoneLocationProvider.getLocationIdsByParentPath(bucketNamespaceId, entry.getKey());
                    Set<Long> locationIdsToDelete = existingLocationIds.stream()
                            .filter(locationId -> !entry.getValue().contains(locationId))
                            .collect(Collectors.toSet());
                    if (!locationIdsToDelete.isEmpty()) {
                        LOGGER.trace("Deleting {} Ozone locations for parent path: {}", locationIdsToDelete.size(), entry.getKey());
                        ozoneLocationProvider.deleteOrStatusUpdateLocations(locationIdsToDelete, scanMode, principal);
                    }
                });
        // Stale-location cleanup finishes before the base class completion runs.
        super.onCompleted();
    }
}
