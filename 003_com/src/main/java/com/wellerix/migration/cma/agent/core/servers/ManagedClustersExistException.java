/*
 * A validation failure raised with a server id, whose message reports that managed clusters exist
 * for that server.
 */
package com.wellerix.migration.cma.agent.core.servers;

import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;

public class ManagedClustersExistException extends ValidationException {
    public ManagedClustersExistException(Long id) {
        super("Managed clusters found for server id '%d'".formatted(id));
    }
}
