/*
 * Acknowledges the empty reply to a volume namespace update; each reply is only logged at trace
 * level, with nothing stored.
 */
package com.wellerix.migration.cma.agent.core.scanner.ozone.volumenamespace;

import com.wellerix.migration.cma.agent.core.commons.BaseResponseObserver;
import com.google.protobuf.Empty;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class UpdateVolumeNamespacesResponseObserver extends BaseResponseObserver<Empty> {

  @Override
  public void onNext(final Empty value) {
    log.trace("Received update volume namespaces response");
  }
}
