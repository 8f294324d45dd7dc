package com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.writers;

import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.PolicySubmitRequest;

/**
 * Writes a PolicySubmitRequest as the JSON body of a Replication Manager call.
 */
public class PolicySubmitRequestWriter extends JsonMessageBodyWriter<PolicySubmitRequest> {

    public PolicySubmitRequestWriter() {
        super(PolicySubmitRequest.class);
    }
}
