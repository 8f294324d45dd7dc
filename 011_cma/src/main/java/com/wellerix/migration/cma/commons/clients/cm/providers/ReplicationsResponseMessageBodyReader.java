package com.wellerix.migration.cma.commons.clients.cm.providers;

import com.wellerix.migration.cma.commons.clients.cm.model.ReplicationsResponse;

/**
 * Reads the replication schedules of a cluster-manager peer.
 */
public class ReplicationsResponseMessageBodyReader extends JsonMessageBodyReader<ReplicationsResponse> {

    public ReplicationsResponseMessageBodyReader() {
        super(ReplicationsResponse.class);
    }
}
