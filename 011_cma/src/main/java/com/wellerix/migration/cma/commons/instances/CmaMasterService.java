/*
 * Instance service type for the master, adding no methods to InstanceService.
 */
package com.wellerix.migration.cma.commons.instances;

public interface CmaMasterService extends InstanceService {
}
