package com.wellerix.migration.cma.commons.clients.cm.providers;

import com.wellerix.migration.cma.commons.clients.cm.model.ConfigResponse;

/**
 * Reads a cluster manager answer into a ConfigResponse.
 */
public class ConfigResponseMessageBodyReader extends JsonMessageBodyReader<ConfigResponse> {

    public ConfigResponseMessageBodyReader() {
        super(ConfigResponse.class);
    }
}
