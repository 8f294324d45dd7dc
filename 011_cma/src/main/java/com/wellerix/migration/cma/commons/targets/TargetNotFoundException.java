package com.wellerix.migration.cma.commons.targets;

import com.wellerix.migration.cma.commons.exceptions.ApiException;

/**
 * Exception indicating that target cluster
 * that belongs to a specific <code>Target server</code>
 * couldn't be found.
 */
public class TargetNotFoundException extends ApiException {
  public TargetNotFoundException(final String targetClusterId,
                                 final Long targetServerId) {
    // Null values print as 'null'. For example, cluster "c1" and server 7 give "...cluster id:
    // 'c1' and server id: '7' not found".
    super("Target cluster with cluster id: '%s' and server id: '%d' not found".formatted(
      targetClusterId, targetServerId));
  }
}
