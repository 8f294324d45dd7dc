package com.wellerix.migration.cma.commons.clients.cm.providers;

import com.wellerix.migration.cma.commons.clients.cm.model.ServicesResponse;

/**
 * Reads a cluster manager answer into a ServicesResponse.
 */
public class ServicesResponseMessageBodyReader extends JsonMessageBodyReader<ServicesResponse> {

    public ServicesResponseMessageBodyReader() {
        super(ServicesResponse.class);
    }
}
