/*
 * Not-found error for cluster types, with a generic message or one that names the missing type,
 * given either as a string or as an enum id.
 */
package com.wellerix.migration.cma.master.core.clusters.types;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;

public class ClusterTypeNotFoundException extends NotFoundException {

    public ClusterTypeNotFoundException() {
        super("Cluster type not found!");
    }

    public ClusterTypeNotFoundException(ClusterTypeId type) {
        // Uses the enum constant's name, so a null id throws NullPointerException here.
        this(type.name());
    }

    public ClusterTypeNotFoundException(String type) {
        super("Cluster type (id: %s) not found!".formatted(type));
    }

}
