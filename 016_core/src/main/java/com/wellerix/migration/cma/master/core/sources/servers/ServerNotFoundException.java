/*
 * Signals a missing server, with a message built from either its numeric id or its URL, so callers
 * can report which lookup failed.
 */
package com.wellerix.migration.cma.master.core.sources.servers;

import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;

public class ServerNotFoundException extends NotFoundException {

    public ServerNotFoundException(Long serverId) {
        super("Server (id: %d) not found!".formatted(serverId));
    }

    public ServerNotFoundException(String serverUrl) {
        super("Server (url: %s) not found!".formatted(serverUrl));
    }

}
