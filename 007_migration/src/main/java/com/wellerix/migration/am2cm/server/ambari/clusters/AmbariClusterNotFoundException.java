/*
 * Signals that no stored Ambari cluster was found, either with a generic message or one naming the
 * server id and cluster id that were looked up.
 */
package com.wellerix.migration.am2cm.server.ambari.clusters;

import com.wellerix.migration.am2cm.server.core.exceptions.NotFoundException;

public class AmbariClusterNotFoundException extends NotFoundException {
    public AmbariClusterNotFoundException() {
        super("Ambari cluster not found!!");
    }

    public AmbariClusterNotFoundException(Long ambariServerId, String clusterId) {
        super(String.format("Ambari cluster (id: %d, clusterId: %s) not found!", ambariServerId, clusterId));
    }
}
