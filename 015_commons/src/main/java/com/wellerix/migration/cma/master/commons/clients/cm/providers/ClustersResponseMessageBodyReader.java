package com.wellerix.migration.cma.master.commons.clients.cm.providers;

import com.wellerix.migration.cma.master.commons.clients.cm.model.ClustersResponse;

/**
 * Reads a cluster manager answer into a ClustersResponse.
 */
public class ClustersResponseMessageBodyReader extends JsonMessageBodyReader<ClustersResponse> {

    public ClustersResponseMessageBodyReader() {
        super(ClustersResponse.class);
    }
}
