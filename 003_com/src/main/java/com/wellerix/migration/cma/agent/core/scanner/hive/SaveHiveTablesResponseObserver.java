/*
 * Observes save-tables replies and only traces each one. Completion and error callbacks are
 * inherited unchanged from the base observer.
 */
package com.wellerix.migration.cma.agent.core.scanner.hive;

import com.wellerix.migration.cma.agent.core.commons.BaseResponseObserver;
import com.wellerix.migration.cma.master_agent.v1.SaveHiveTablesResponse;

import lombok.extern.slf4j.Slf4j;

/**
 * Response observer that logs when SaveHiveTablesResponse messages are received
 */
@Slf4j
public class SaveHiveTablesResponseObserver extends BaseResponseObserver<SaveHiveTablesResponse> {

    @Override
    public void onNext(final SaveHiveTablesResponse response) {
        // The whole message is a log argument, so its text form is built only when trace logging
        // is enabled.
        LOGGER.trace("Received SaveHiveTablesResponse: {}", response);
    }

}
