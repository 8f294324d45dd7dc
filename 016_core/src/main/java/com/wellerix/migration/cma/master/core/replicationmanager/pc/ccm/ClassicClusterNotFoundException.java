/*
 * Defines the not-found error for a ClassicCluster lookup, with a message that embeds the
 * composite key's string form, such as "ClassicCluster (id: <pk>) not found!".
 */
package com.wellerix.migration.cma.master.core.replicationmanager.pc.ccm;

import com.wellerix.migration.cma.master.commons.domain.ccm.ClassicClusterPK;
import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;

public class ClassicClusterNotFoundException extends NotFoundException {

    public ClassicClusterNotFoundException(ClassicClusterPK classicClusterPK) {
        super("ClassicCluster (id: %s) not found!".formatted(classicClusterPK));
    }

}
