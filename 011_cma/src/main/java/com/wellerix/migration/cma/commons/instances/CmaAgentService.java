/*
 * Instance service type for agents, adding no methods to InstanceService.
 */
package com.wellerix.migration.cma.commons.instances;

public interface CmaAgentService extends InstanceService {
}
