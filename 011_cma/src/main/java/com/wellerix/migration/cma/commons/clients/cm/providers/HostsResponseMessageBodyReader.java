package com.wellerix.migration.cma.commons.clients.cm.providers;

import com.wellerix.migration.cma.commons.clients.cm.model.HostsResponse;

/**
 * Reads a cluster manager answer into a HostsResponse.
 */
public class HostsResponseMessageBodyReader extends JsonMessageBodyReader<HostsResponse> {

    public HostsResponseMessageBodyReader() {
        super(HostsResponse.class);
    }
}
