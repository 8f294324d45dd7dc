/*
 * Fixes the generic JSON message body reader to one target type. Passing CmInstanceResponse.class
 * to the superclass constructor is all this subclass adds.
 */
package com.wellerix.migration.cma.plugins.pc.clients.cm.providers;

import com.wellerix.migration.cma.commons.clients.cm.providers.JsonMessageBodyReader;
import com.wellerix.migration.cma.plugins.pc.clients.cm.model.CmInstanceResponse;

/**
 * Reads a cluster manager answer into a CmInstanceResponse.
 */
public class CmInstanceResponseMessageBodyReader extends JsonMessageBodyReader<CmInstanceResponse> {

    public CmInstanceResponseMessageBodyReader() {
        super(CmInstanceResponse.class);
    }
}
