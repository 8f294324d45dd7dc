/*
 * A not-found error for cluster commands, with either a generic message or one that embeds the
 * composite key through its string form.
 */
package com.wellerix.migration.cma.master.core.commands;

import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandPK;
import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;

public class ClusterCommandNotFoundException extends NotFoundException {

    public ClusterCommandNotFoundException() {
        super("ClusterCommand not found!");
    }

    public ClusterCommandNotFoundException(ClusterCommandPK sourceCommandId) {
        super("ClusterCommand (id: %s) not found!".formatted(sourceCommandId));
    }
}
