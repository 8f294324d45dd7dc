/*
 * Collects the snapshot entries carried by each GetSnapshotsWithActionResponse into one list,
 * which callers read through the getter once the responses have arrived.
 */
package com.wellerix.migration.cma.agent.core.scanner.ozone.snapshot;

import com.wellerix.migration.cma.agent.core.commons.BaseResponseObserver;
import com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionResponse;
import com.wellerix.migration.cma.master_agent.v1.SnapshotInfo;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class GetSnapshotsWithActionResponseObserver extends BaseResponseObserver<GetSnapshotsWithActionResponse> {
  @Getter
  private final List<SnapshotInfo> snapshots = new ArrayList<>();

  @Override
  public void onNext(final GetSnapshotsWithActionResponse response) {
    log.trace("Received response with {} snapshots", response.getSnapshotInfoCount());
    // A response with zero entries adds nothing. Otherwise every entry is appended in order, so
    // entries from several responses accumulate in the same list.
    if (response.getSnapshotInfoCount() == 0) {
      log.trace("No snapshots in the response.");
      return;
    }
    log.trace("Received {} snapshots.", response.getSnapshotInfoCount());
    snapshots.addAll(response.getSnapshotInfoList());
  }
}
