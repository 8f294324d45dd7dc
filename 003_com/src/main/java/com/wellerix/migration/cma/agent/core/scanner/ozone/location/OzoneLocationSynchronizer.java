/*
 * Agent-side OzoneLocationProvider that answers by calling OzoneLocationMasterClient rather than
 * holding locations itself. Saves, path lookups, id lookups and updates are delegated to the
 * client, and the single-id lookup reuses the batched id call. Three methods throw
 * NotImplementedException whenever they are called.
 */
package com.wellerix.migration.cma.agent.core.scanner.ozone.location;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocation;
import com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.OzoneScanFolderResult;
import com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.location.OzoneLocationProvider;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang.NotImplementedException;
import org.springframework.stereotype.Service;

@RequiredArgsConstructor
@Service
public class OzoneLocationSynchronizer implements OzoneLocationProvider {

    private final OzoneLocationMasterClient ozoneLocationClient;

    @Override
    public List<OzoneLocation> saveOzoneLocations(OzoneScanFolderResult ozoneScanFolderResult,
                                                  boolean deleteNonScannedLocations) {
        // Returns the locations the master reports as saved for this folder.
        return ozoneLocationClient.saveFolderScanResult(ozoneScanFolderResult);
    }

    @Override
    public Optional<OzoneLocation> getOzoneLocationByPath(Long bucketNamespaceId, String path) {
        // ofNullable turns a null mapped location into an empty Optional instead of returning
        // null.
        return Optional.ofNullable(ozoneLocationClient.getOzoneLocation(bucketNamespaceId, path));
    }

    /**
     * A null id returns empty without a remote call. Otherwise the id is fetched through the batch
     * call and the first result, if any, is returned, so an unknown id also yields empty.
     */
    public Optional<OzoneLocation> getOzoneLocation(Long ozoneLocationId) {
        if (ozoneLocationId == null) {
            return Optional.empty();
        }
        
        List<com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocation> locations = 
            ozoneLocationClient.getOzoneLocations(List.of(ozoneLocationId));
        
        return locations.stream().findFirst();
    }

    public List<OzoneLocation> getOzoneLocations(List<Long> ozoneLocationIds) {
        return ozoneLocationClient.getOzoneLocations(ozoneLocationIds);
    }

    /**
     * Throws NotImplementedException on every call, as do the next two methods.
     */
    public Optional<Long> getOzoneLocationIdByPath(ManagedClusterPK managedClusterPK, String volumeName, String bucketName, String path) {
        throw new NotImplementedException("Agent doesn't need this method");
    }

    public void deleteOrStatusUpdateLocations(Set<Long> locationIdsToDelete, String scanMode, String principal) {
        throw new NotImplementedException("Agent doesn't need this method");
    }

    public List<Long> getLocationIdsByParentPath(Long bucketNamespaceId, String key) {
        throw new NotImplementedException("Agent doesn't need this method");
    }

    @Override
    public boolean updateOzoneLocations(List<OzoneLocation> ozoneLocations) {
        // Null or empty lists raise IllegalArgumentException in the client; otherwise true is
        // returned after all batches are sent and the reply has been awaited.
        return ozoneLocationClient.updateOzoneLocations(ozoneLocations);
    }
}
