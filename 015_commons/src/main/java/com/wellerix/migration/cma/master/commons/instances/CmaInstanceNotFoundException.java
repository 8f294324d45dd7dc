/*
 * Signals a missing CMA instance. There is one constructor for each lookup key: none, an instance
 * id, an instance type or a managed cluster id, and each key is formatted into the message.
 */
package com.wellerix.migration.cma.master.commons.instances;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.instances.CmaInstanceType;
import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;

public class CmaInstanceNotFoundException extends NotFoundException {
    public CmaInstanceNotFoundException() {
        super("CMA instance not found");
    }

    public CmaInstanceNotFoundException(String cmaInstanceId) {
        super("CMA instance not found with instanceId %s!".formatted(cmaInstanceId));
    }

    public CmaInstanceNotFoundException(CmaInstanceType cmaInstanceType) {
        super("CMA instance not found with instanceType %s!".formatted(cmaInstanceType));
    }

    /**
     * The cluster id goes into the message through its string form, so the text depends on how
     * ManagedClusterPK renders itself.
     */
    public CmaInstanceNotFoundException(ManagedClusterPK managedClusterId) {
        super("CMA instance not found with managed cluster id %s!".formatted(managedClusterId));
    }

}
