/*
 * Turns a JSON response body into a PostActionClusterResponse, with all parsing left to the base
 * reader of the shared client library.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.readers;

import com.wellerix.migration.cma.master.commons.clients.cm.providers.JsonMessageBodyReader;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.PostActionClusterResponse;

/**
 * Reads a Replication Manager answer into a PostActionClusterResponse.
 */
public class PostActionClusterResponseReader extends JsonMessageBodyReader<PostActionClusterResponse> {

    public PostActionClusterResponseReader() {
        // The class token is passed up because the generic type argument is erased at runtime.
        super(PostActionClusterResponse.class);
    }
}
