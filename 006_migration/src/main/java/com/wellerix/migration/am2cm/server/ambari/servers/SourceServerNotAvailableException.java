/*
 * Thrown when the source server cannot be reached; it is reported as a not-found error.
 */
package com.wellerix.migration.am2cm.server.ambari.servers;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class SourceServerNotAvailableException extends NotFoundException {

  public SourceServerNotAvailableException() {
    super("Ambari server is unavailable!");
  }
}
