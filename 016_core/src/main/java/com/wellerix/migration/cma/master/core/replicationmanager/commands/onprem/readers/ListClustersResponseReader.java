/*
 * Turns a JSON response body into a ListClustersResponse, with all parsing left to the base
 * reader.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.readers;

import com.wellerix.migration.cma.master.commons.clients.cm.providers.JsonMessageBodyReader;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.ListClustersResponse;

/**
 * Reads a Replication Manager answer into a ListClustersResponse.
 */
public class ListClustersResponseReader extends JsonMessageBodyReader<ListClustersResponse> {

    public ListClustersResponseReader() {
        // The class token is passed up because the generic type argument is erased at runtime.
        super(ListClustersResponse.class);
    }
}
