package com.wellerix.migration.cma.master.commons.instances;

/**
 * Signifying interface to mark master side instance services.
 */
public interface CmaMasterService extends InstanceService {
}
