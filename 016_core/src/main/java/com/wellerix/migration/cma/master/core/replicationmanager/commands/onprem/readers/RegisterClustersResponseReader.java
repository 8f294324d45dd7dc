/*
 * Turns a JSON response body into a RegisterClustersResponse, with all parsing left to the base
 * reader of the shared library.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.readers;

import com.wellerix.migration.cma.master.commons.clients.cm.providers.JsonMessageBodyReader;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.RegisterClustersResponse;

/**
 * Reads a Replication Manager answer into a RegisterClustersResponse.
 */
public class RegisterClustersResponseReader extends JsonMessageBodyReader<RegisterClustersResponse> {

    public RegisterClustersResponseReader() {
        // The class token is passed up because the generic type argument is erased at runtime.
        super(RegisterClustersResponse.class);
    }
}
