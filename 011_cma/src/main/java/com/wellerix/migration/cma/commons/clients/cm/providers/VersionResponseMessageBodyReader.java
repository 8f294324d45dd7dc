package com.wellerix.migration.cma.commons.clients.cm.providers;

import com.wellerix.migration.cma.commons.clients.cm.model.VersionResponse;

/**
 * Reads a cluster manager answer into a VersionResponse.
 */
public class VersionResponseMessageBodyReader extends JsonMessageBodyReader<VersionResponse> {

    public VersionResponseMessageBodyReader() {
        super(VersionResponse.class);
    }
}
