package com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.writers.cm;

import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.cm.ApiRemoteCopyListingRequest;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.writers.JsonMessageBodyWriter;

/**
 * Writes a ApiRemoteCopyListingRequest as the JSON body of a cluster manager command call.
 */
public class ApiRemoteCopyListingRequestWriter extends JsonMessageBodyWriter<ApiRemoteCopyListingRequest> {

    public ApiRemoteCopyListingRequestWriter() {
        super(ApiRemoteCopyListingRequest.class);
    }
}
