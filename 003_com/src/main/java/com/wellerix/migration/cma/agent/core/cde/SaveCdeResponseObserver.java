package com.wellerix.migration.cma.agent.core.cde;

import com.wellerix.migration.cma.agent.core.commons.BaseResponseObserver;
import com.wellerix.migration.cma.master_agent.v1.SaveCdeScanResultsResponse;

import lombok.extern.slf4j.Slf4j;

/**
 * Response observer of the CDE scan upload; the master answers once, after the whole stream.
 */
@Slf4j
public class SaveCdeResponseObserver extends BaseResponseObserver<SaveCdeScanResultsResponse> {

    @Override
    public void onNext(final SaveCdeScanResultsResponse response) {
        log.trace("Received SaveCdeScanResultsResponse: {}", response);
    }
}
