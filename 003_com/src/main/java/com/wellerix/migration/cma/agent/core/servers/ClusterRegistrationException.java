/*
 * An ApiException type for cluster registration failures, with an optional underlying cause.
 */
package com.wellerix.migration.cma.agent.core.servers;

import com.wellerix.migration.cma.master.commons.exceptions.ApiException;

public class ClusterRegistrationException extends ApiException {

  public ClusterRegistrationException(String message) {
    super(message);
  }

  public ClusterRegistrationException(String message, Throwable cause) {
    super(message, cause);
  }
}
