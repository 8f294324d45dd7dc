package com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.writers.cm;

import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.cm.ApiTransformCopylistingReq;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.writers.JsonMessageBodyWriter;

/**
 * Writes a ApiTransformCopylistingReq as the JSON body of a cluster manager command call.
 */
public class ApiTransformCopylistingReqWriter extends JsonMessageBodyWriter<ApiTransformCopylistingReq> {

    public ApiTransformCopylistingReqWriter() {
        super(ApiTransformCopylistingReq.class);
    }
}
