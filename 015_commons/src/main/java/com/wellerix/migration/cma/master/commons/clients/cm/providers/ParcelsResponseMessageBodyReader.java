package com.wellerix.migration.cma.master.commons.clients.cm.providers;

import com.wellerix.migration.cma.master.commons.clients.cm.model.ParcelsResponse;

/**
 * Reads a cluster manager answer into a ParcelsResponse.
 */
public class ParcelsResponseMessageBodyReader extends JsonMessageBodyReader<ParcelsResponse> {

    public ParcelsResponseMessageBodyReader() {
        super(ParcelsResponse.class);
    }
}
