/*
 * Turns a JSON response body into a ListPoliciesResponse, with all parsing left to the base
 * reader.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.readers;

import com.wellerix.migration.cma.master.commons.clients.cm.providers.JsonMessageBodyReader;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.ListPoliciesResponse;

/**
 * Reads a Replication Manager answer into a ListPoliciesResponse.
 */
public class ListPoliciesResponseReader extends JsonMessageBodyReader<ListPoliciesResponse> {

    public ListPoliciesResponseReader() {
        // The class token is passed up because the generic type argument is erased at runtime.
        super(ListPoliciesResponse.class);
    }
}
