/*
 * Contract for reading, saving, generating ids for and deleting Server records identified by Long
 * ids.
 */
package com.wellerix.migration.cma.master.commons.sources;

import com.wellerix.migration.cma.master.commons.domain.servers.Server;

public interface ServerProvider {


    Server getServer(Long serverId);

    Server saveServer(Server server);

    Long generateServerId(String name);

    void deleteServer(Long instanceId);
}
