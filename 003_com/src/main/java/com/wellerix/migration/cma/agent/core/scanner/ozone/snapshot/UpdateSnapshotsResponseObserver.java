/*
 * Handles the empty reply to a snapshot update by logging it at trace level; nothing is stored or
 * returned.
 */
package com.wellerix.migration.cma.agent.core.scanner.ozone.snapshot;

import com.wellerix.migration.cma.agent.core.commons.BaseResponseObserver;
import com.google.protobuf.Empty;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class UpdateSnapshotsResponseObserver extends BaseResponseObserver<Empty> {
  @Override
  public void onNext(final Empty value) {
    log.trace("Received update snapshots response");
  }
}
