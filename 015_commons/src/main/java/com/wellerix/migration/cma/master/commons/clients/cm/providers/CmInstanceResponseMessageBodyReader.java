package com.wellerix.migration.cma.master.commons.clients.cm.providers;

import com.wellerix.migration.cma.master.commons.clients.cm.model.CmInstanceResponse;

/**
 * Reads a cluster manager answer into a CmInstanceResponse.
 */
public class CmInstanceResponseMessageBodyReader extends JsonMessageBodyReader<CmInstanceResponse> {

    public CmInstanceResponseMessageBodyReader() {
        super(CmInstanceResponse.class);
    }
}
