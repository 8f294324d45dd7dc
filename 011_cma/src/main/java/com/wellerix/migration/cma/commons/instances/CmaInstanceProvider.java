/*
 * Looks up CMA instances by id, by type or by managed server URL, and saves any number of
 * instances at once through a varargs call.
 */
package com.wellerix.migration.cma.commons.instances;

import com.wellerix.migration.cma.commons.domain.instances.CmaInstance;
import com.wellerix.migration.cma.commons.domain.instances.CmaInstanceType;

public interface CmaInstanceProvider {
    CmaInstance getCmaInstance(String instanceId);
    CmaInstance getCmaInstance(CmaInstanceType cmaInstanceType);

    void saveCmaInstances(CmaInstance... cmaInstances);

    CmaInstance getCmaInstanceByManagedServerUrl(String managedServerUrl);
}
