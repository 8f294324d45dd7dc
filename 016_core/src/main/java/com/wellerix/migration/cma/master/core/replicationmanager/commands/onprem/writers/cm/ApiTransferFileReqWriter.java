package com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.writers.cm;

import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.cm.ApiTransferFileReq;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.writers.JsonMessageBodyWriter;

/**
 * Writes a ApiTransferFileReq as the JSON body of a cluster manager command call.
 */
public class ApiTransferFileReqWriter extends JsonMessageBodyWriter<ApiTransferFileReq> {

    public ApiTransferFileReqWriter() {
        super(ApiTransferFileReq.class);
    }
}
