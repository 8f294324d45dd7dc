package com.wellerix.migration.cma.master.commons.instances;

/**
 * Signifying interface to mark instance spring managed services.
 */
public interface InstanceService {
}
