/*
 * Signals a missing target as a NotFoundException, with a message that names it by target server
 * ID and cluster ID or by view ID; the three-argument form also keeps the underlying cause.
 */
package com.wellerix.migration.cma.core.targets;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class TargetNotFoundException extends NotFoundException {
  public TargetNotFoundException() {
    super("Target not found!!");
  }

  public TargetNotFoundException(Long targetServerId, String clusterId) {
    super("Target (targetServerId: %s, clusterId: %s) not found!".formatted(targetServerId, clusterId));
  }

  public TargetNotFoundException(Long targetServerId, String clusterId, Throwable e) {
    super("Target (targetServerId: %s, clusterId: %s) not found!".formatted(targetServerId, clusterId), e);
  }

  public TargetNotFoundException(String viewId) {
    super("Target (viewId: %s) not found!".formatted(viewId));
  }
}
