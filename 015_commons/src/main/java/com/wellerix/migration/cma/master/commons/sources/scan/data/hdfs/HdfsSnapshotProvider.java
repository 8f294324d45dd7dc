package com.wellerix.migration.cma.master.commons.sources.scan.data.hdfs;

import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsSnapshot;

import java.util.List;

/**
 * Every scanner will need a collector/provider of the scanned metadata
 */
public interface HdfsSnapshotProvider {

    /**
     * Saves snapshots under the given location and returns the implementation's success flag.
     */
    boolean saveSnapshots(Long locationId, List<HdfsSnapshot> hdfsSnapshots);

    boolean updateSnapshots(List<HdfsSnapshot> hdfsSnapshots);

    void deleteSnapshot(Long hdfsSnapshotId);

}
