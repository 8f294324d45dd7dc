package com.wellerix.migration.cma.master.commons.instances;

/**
 * Signifying interface to mark agent side instance services.
 */
public interface CmaAgentService extends InstanceService {
}
