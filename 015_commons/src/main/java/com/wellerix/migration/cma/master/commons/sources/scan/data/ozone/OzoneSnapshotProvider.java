package com.wellerix.migration.cma.master.commons.sources.scan.data.ozone;

import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneSnapshot;

import java.util.List;

/**
 * Save and update report success through their boolean result, while delete returns nothing, so
 * its callers get no such signal.
 */
public interface OzoneSnapshotProvider {
	
	/**
	 * save snapshots of a bucket namespace
	 * @param bucketNamespaceId bucket namespace PK
	 * @param ozoneSnapshots snapshots to save
	 * @return true if the saving is successful, false if it failed
	 */
	boolean saveSnapshots(Long bucketNamespaceId, List<OzoneSnapshot> ozoneSnapshots);
	
	/**
	 * update snapshots
	 * @param ozoneSnapshots snapshots to update
	 */
	boolean updateSnapshots(List<OzoneSnapshot> ozoneSnapshots);
	
	/**
	 * delete snapshot
	 * @param snapshotId snapshot PK
	 */
	void deleteSnapshot(Long snapshotId);
}
