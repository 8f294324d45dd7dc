/*
 * Extends the CM client with two calls against a given server: the finished replication results of
 * one service in a cluster, and the list of CM server instances.
 */
package com.wellerix.migration.cma.plugins.pc.clients.cm;

import com.wellerix.migration.cma.commons.clients.RestServer;
import com.wellerix.migration.cma.commons.clients.cm.CmClient;
import com.wellerix.migration.cma.plugins.pc.clients.cm.model.CmInstance;
import com.wellerix.migration.cma.plugins.pc.rm.ReplicationStatus;

import java.util.List;

public interface PCCmClient extends CmClient {

    List<ReplicationStatus> getReplicationStatus(RestServer restServer, String clusterId, String serviceName);
    List<CmInstance> getCmInstances(RestServer restServer);
}
