package com.wellerix.migration.cma.master.commons.clients.cm.providers;

import com.wellerix.migration.cma.master.commons.clients.cm.model.HostResponse;

/**
 * Reads a cluster manager answer into a HostResponse.
 */
public class HostResponseMessageBodyReader extends JsonMessageBodyReader<HostResponse> {

    public HostResponseMessageBodyReader() {
        super(HostResponse.class);
    }
}
