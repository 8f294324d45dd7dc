/*
 * Response observer for file uploads; it only traces each response, leaving completion, errors and
 * waiting to BaseResponseObserver.
 */
package com.wellerix.migration.cma.agent.core.files;

import com.wellerix.migration.cma.agent.core.commons.BaseResponseObserver;
import com.wellerix.migration.cma.master_agent.v1.UploadFileResponse;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class UploadFileResponseObserver extends BaseResponseObserver<UploadFileResponse> {

    private final Object lock = new Object();
    private boolean completed = false;

    @Override
    public void onNext(UploadFileResponse response) {
        LOGGER.trace("Received response: {}", response);
    }
}
