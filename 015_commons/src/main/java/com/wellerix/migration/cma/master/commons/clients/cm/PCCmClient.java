/*
 * Extends the CM client with one call that lists the CM server instances reachable through a
 * RestServer.
 */
package com.wellerix.migration.cma.master.commons.clients.cm;

import com.wellerix.migration.cma.master.commons.clients.RestServer;
import com.wellerix.migration.cma.master.commons.clients.cm.model.CmInstance;

import java.util.List;

public interface PCCmClient extends CmClient {

    List<CmInstance> getCmInstances(RestServer restServer);
}
