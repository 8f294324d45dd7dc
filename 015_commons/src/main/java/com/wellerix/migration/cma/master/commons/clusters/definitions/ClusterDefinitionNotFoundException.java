/*
 * Not-found error for a cluster definition lookup, with a generic message or one that names the
 * requested cluster type.
 */
package com.wellerix.migration.cma.master.commons.clusters.definitions;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;

public class ClusterDefinitionNotFoundException extends NotFoundException {

    public ClusterDefinitionNotFoundException() {
        super("Cluster definition not found!!");
    }

    public ClusterDefinitionNotFoundException(ClusterTypeId clusterTypeId) {
        // The id is inserted with %s, so its toString is what appears, and a null id prints as
        // null.
        super("Cluster definition not found with clusterType %s!".formatted(clusterTypeId));
    }
}
