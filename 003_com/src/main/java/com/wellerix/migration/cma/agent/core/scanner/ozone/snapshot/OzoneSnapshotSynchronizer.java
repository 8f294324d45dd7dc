/*
 * Implements the snapshot provider by passing each call straight to the Ozone location master
 * client. Saving stores a bucket namespace's scanned snapshots, updating sends changed snapshots,
 * and deleting removes one snapshot by id. The boolean results come back unchanged from the
 * client, and nothing is cached or validated here.
 */
package com.wellerix.migration.cma.agent.core.scanner.ozone.snapshot;

import com.wellerix.migration.cma.agent.core.scanner.ozone.location.OzoneLocationMasterClient;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneSnapshot;
import com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.OzoneSnapshotProvider;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
@AllArgsConstructor
public class OzoneSnapshotSynchronizer implements OzoneSnapshotProvider {

  private final OzoneLocationMasterClient ozoneLocationMasterClient;

  @Override
  public boolean saveSnapshots(final Long bucketNamespaceId, final List<OzoneSnapshot> snapshots) {
    return ozoneLocationMasterClient.saveGetOzoneSnapshotsScanResult(bucketNamespaceId, snapshots);
  }

  @Override
  public boolean updateSnapshots(final List<OzoneSnapshot> snapshots) {
    return ozoneLocationMasterClient.updateSnapshots(snapshots);
  }

  @Override
  public void deleteSnapshot(final Long snapshotId) {
    ozoneLocationMasterClient.deleteSnapshot(snapshotId);
  }
}
