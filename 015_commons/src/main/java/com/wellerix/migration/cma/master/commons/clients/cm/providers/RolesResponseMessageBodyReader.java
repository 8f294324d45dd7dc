package com.wellerix.migration.cma.master.commons.clients.cm.providers;

import com.wellerix.migration.cma.master.commons.clients.cm.model.RolesResponse;

/**
 * Reads a cluster manager answer into a RolesResponse.
 */
public class RolesResponseMessageBodyReader extends JsonMessageBodyReader<RolesResponse> {

    public RolesResponseMessageBodyReader() {
        super(RolesResponse.class);
    }
}
