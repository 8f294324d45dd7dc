/*
 * Not-found error for source clusters, with either a fixed message or one naming the source server
 * id and cluster id.
 */
package com.wellerix.migration.cma.core.sources.clusters;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class SourceClusterNotFoundException extends NotFoundException {
    public SourceClusterNotFoundException() {
        super("Ambari cluster not found!!");
    }

    public SourceClusterNotFoundException(Long sourceServerId, String clusterId) {
        super("Source cluster (id: %d, clusterId: %s) not found!".formatted(sourceServerId, clusterId));
    }
}
