/*
 * Not-found error for cluster commands, carrying either a generic message or one that names the
 * missing primary key.
 */
package com.wellerix.migration.cma.core.commands;

import com.wellerix.migration.cma.commons.domain.commands.ClusterCommandPK;
import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class ClusterCommandNotFoundException extends NotFoundException {

    public ClusterCommandNotFoundException() {
        super("ClusterCommand not found!");
    }

    public ClusterCommandNotFoundException(ClusterCommandPK sourceCommandId) {
        // The key appears through its toString inside the message text.
        super("ClusterCommand (id: %s) not found!".formatted(sourceCommandId));
    }
}
