/*
 * Turns a JSON response body into an ApiCmPeers, with all parsing left to the base reader.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.readers;

import com.wellerix.migration.cma.master.commons.clients.cm.providers.JsonMessageBodyReader;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.cm.ApiCmPeers;

/**
 * Reads a Replication Manager answer into a ApiCmPeers.
 */
public class ApiCmPeersResponseReader extends JsonMessageBodyReader<ApiCmPeers> {

    public ApiCmPeersResponseReader() {
        // The class token is passed up because the generic type argument is erased at runtime.
        super(ApiCmPeers.class);
    }
}
