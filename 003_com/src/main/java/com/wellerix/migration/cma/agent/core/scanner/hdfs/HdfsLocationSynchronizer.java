/*
 * Gives the agent's side of HdfsLocationProvider by forwarding saves and path lookups to
 * HdfsLocationMasterClient, which streams them to the master. Methods the agent does not serve
 * throw NotImplementedException, and clearing snapshottable flags does nothing here. Both
 * saveHdfsLocations overloads return the locations the master reports as saved.
 */
package com.wellerix.migration.cma.agent.core.scanner.hdfs;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.master.commons.sources.scan.data.hdfs.HdfsLocationProvider;
import com.wellerix.migration.cma.master.commons.sources.scan.data.hdfs.HdfsScanFolderResult;
import com.wellerix.migration.cma.master.commons.sources.scan.data.hdfs.HdfsSnapshottableResult;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang.NotImplementedException;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class HdfsLocationSynchronizer implements HdfsLocationProvider {

    private final HdfsLocationMasterClient hdfsLocationMasterClient;

    @Override
    public List<HdfsLocation> saveHdfsLocations(HdfsScanFolderResult hdfsScanFolderResult, boolean deleteNonScannedLocations) {
        // Any ApiException from a failed folder-scan stream propagates to the caller unchanged.
        return hdfsLocationMasterClient.saveFolderScanResult(hdfsScanFolderResult);
    }

    @Override
    public List<HdfsLocation> collectHdfsLocationsByPaths(ManagedClusterPK managedClusterId, List<String> paths) {
        // Performs a blocking lookup, and the returned locations carry the cluster id from the
        // master's response.
        return hdfsLocationMasterClient.getHdfsLocations(managedClusterId, paths);
    }

    /**
     * Always throws, so callers on the agent must not route id lookups by parent path here.
     */
    @Override
    public List<Long> getLocationIdsByParentPath(ManagedClusterPK managedClusterId, String key) {
        throw new NotImplementedException("Agent doesn't need this method");
    }

    @Override
    public List<HdfsLocation> saveHdfsLocations(HdfsSnapshottableResult hdfsScanSnapshotResult) {
        // Returns the snapshottable locations collected from the master's responses.
        return hdfsLocationMasterClient.saveSnapshottable(hdfsScanSnapshotResult);
    }

    @Override
    public Optional<HdfsLocation> getHdfsLocationById(Long hdfsLocationId) {
        throw new NotImplementedException("Agent doesn't need this method");
    }

    /**
     * Does nothing, so calling it on the agent is harmless and leaves state unchanged.
     */
    @Override
    public void deleteSnapshottableFlagsForCluster(ManagedClusterPK managedClusterPK) {
        // No-op on the agent side.
    }

    @Override
    public void deleteOrStatusUpdateLocations(Set<Long> locationIdsToDelete, String scanMode, String principal) {
        throw new NotImplementedException("Agent doesn't need this method");
    }
}
