/*
 * Acknowledges the empty reply to an Ozone snapshot save; each reply is only logged at trace level
 * and carries no data.
 */
package com.wellerix.migration.cma.agent.core.scanner.ozone.snapshot;

import com.wellerix.migration.cma.agent.core.commons.BaseResponseObserver;
import com.google.protobuf.Empty;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SaveOzoneSnapshotsResponseObserver extends BaseResponseObserver<Empty> {
  @Override
  public void onNext(final Empty response) {
    log.trace("Received Empty response for Ozone snapshots save.");
  }
}
