package com.wellerix.migration.cma.commons.clients.cm.providers;

import com.wellerix.migration.cma.commons.clients.cm.model.CDH5HostsResponse;

/**
 * Reads a cluster manager answer into a CDH5HostsResponse.
 */
public class CDH5HostsResponseMessageBodyReader extends JsonMessageBodyReader<CDH5HostsResponse> {

    public CDH5HostsResponseMessageBodyReader() {
        super(CDH5HostsResponse.class);
    }
}
