package com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.writers.cm;

import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.cm.ApiLimitedDistCpRequest;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.writers.JsonMessageBodyWriter;

/**
 * Writes a ApiLimitedDistCpRequest as the JSON body of a cluster manager command call.
 */
public class ApiLimitedDistCpRequestWriter extends JsonMessageBodyWriter<ApiLimitedDistCpRequest> {

    public ApiLimitedDistCpRequestWriter() {
        super(ApiLimitedDistCpRequest.class);
    }
}
