/*
 * Persistence contract for Ozone locations on top of FSLocationProvider: it saves folder-scan
 * results and looks locations up by id, by path, or by parent path. The single-id lookup delegates
 * to the batch lookup, so it returns whatever the batch lookup returns for that one id.
 */
package com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.location;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocation;
import com.wellerix.migration.cma.master.commons.sources.scan.data.FSLocationProvider;
import com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.OzoneScanFolderResult;

import java.util.List;
import java.util.Optional;

public interface OzoneLocationProvider extends FSLocationProvider {

    List<OzoneLocation> saveOzoneLocations(OzoneScanFolderResult dfsLocationNode, boolean getClusterName);

    Optional<OzoneLocation> getOzoneLocationByPath(Long scanId, String path);

    /**
     * A null id yields empty without any query, because List.of rejects null elements.
     */
    default Optional<OzoneLocation> getOzoneLocation(Long ozoneLocationId) {
        if (ozoneLocationId == null) {
            return Optional.empty();
        }
        return getOzoneLocations(List.of(ozoneLocationId)).stream().findFirst();
    }

    List<OzoneLocation> getOzoneLocations(List<Long> dfsLocationIds);

    /**
     * Resolves a location id from the cluster key together with the volume, bucket and path.
     */
    Optional<Long> getOzoneLocationIdByPath(ManagedClusterPK managedClusterPK, String volume, String bucket, String path);

    List<Long> getLocationIdsByParentPath(Long scanId, String parentPath);

    boolean updateOzoneLocations(List<OzoneLocation> ozoneLocations);
}
