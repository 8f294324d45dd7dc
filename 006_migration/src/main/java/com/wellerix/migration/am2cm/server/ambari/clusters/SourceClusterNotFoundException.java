/*
 * Thrown when no source cluster matches a lookup; the two-argument form puts the server id and
 * cluster id into the message.
 */
package com.wellerix.migration.am2cm.server.ambari.clusters;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class SourceClusterNotFoundException extends NotFoundException {

  public SourceClusterNotFoundException() {
    super("Ambari cluster not found!!");
  }

  public SourceClusterNotFoundException(Long sourceServerId, String clusterId) {
    super(String.format("Source cluster (id: %d, clusterId: %s) not found!", sourceServerId, clusterId));
  }
}
