/*
 * Turns a JSON response body into an array of credential entries, with all parsing left to the
 * base reader.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.readers;

import com.wellerix.migration.cma.master.commons.clients.cm.providers.JsonMessageBodyReader;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.GetCredentialsFromClusterByNameResponse;

/**
 * Reads a Replication Manager answer into a GetCredentialsFromClusterByNameResponse[].
 */
public class GetCredentialsFromClusterByNameResponseReader extends JsonMessageBodyReader<GetCredentialsFromClusterByNameResponse[]> {

    public GetCredentialsFromClusterByNameResponseReader() {
        // The array class makes the whole JSON array one result, so an empty array yields zero
        // elements rather than null.
        super(GetCredentialsFromClusterByNameResponse[].class);
    }
}
