/*
 * Adds HDFS persistence to the location provider. It saves folder-scan and snapshottable results
 * and returns the saved locations. It fetches locations by id or by a list of paths, lists
 * location ids under a parent path, and clears snapshottable flags for one cluster. The id lookup
 * returns an Optional rather than null.
 */
package com.wellerix.migration.cma.master.commons.sources.scan.data.hdfs;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.master.commons.sources.scan.data.FSLocationProvider;

import java.util.List;
import java.util.Optional;

/**
 * Every scanner will need a collector/provider of the scanned metadata
 */
public interface HdfsLocationProvider extends FSLocationProvider {

    List<HdfsLocation> saveHdfsLocations(HdfsScanFolderResult result, boolean checkExists);

    List<HdfsLocation> saveHdfsLocations(HdfsSnapshottableResult snapshottableResult);

    Optional<HdfsLocation> getHdfsLocationById(Long hdfsLocationId);

    List<HdfsLocation> collectHdfsLocationsByPaths(ManagedClusterPK clusterPK, List<String> paths);

    List<Long> getLocationIdsByParentPath(ManagedClusterPK clusterId, String parentPath);

    void deleteSnapshottableFlagsForCluster(ManagedClusterPK clusterPK);

}
