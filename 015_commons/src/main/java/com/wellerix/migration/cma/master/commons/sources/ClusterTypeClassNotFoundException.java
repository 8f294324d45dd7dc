/*
 * Not-found error for a cluster type class. It offers a generic message, a message built from an
 * id enum, or a message built from an id string.
 */
package com.wellerix.migration.cma.master.commons.sources;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeClassId;
import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;

public class ClusterTypeClassNotFoundException extends NotFoundException {

    public ClusterTypeClassNotFoundException() {
        super("Cluster type class not found!");
    }

    public ClusterTypeClassNotFoundException(ClusterTypeClassId type) {
        // Reuses the String constructor through the constant's name(), so both forms give the same
        // message; a null enum argument fails on name().
        this(type.name());
    }

    public ClusterTypeClassNotFoundException(String type) {
        super("Cluster type class (id: %s) not found!".formatted(type));
    }

}
