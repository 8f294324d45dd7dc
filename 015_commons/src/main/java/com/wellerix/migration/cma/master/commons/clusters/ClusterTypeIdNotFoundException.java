/*
 * NotFoundException subtype for a missing cluster type id, carrying only a message.
 */
package com.wellerix.migration.cma.master.commons.clusters;

import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;

public class ClusterTypeIdNotFoundException extends NotFoundException {

    public ClusterTypeIdNotFoundException(final String message) {
        super(message);
    }
}
