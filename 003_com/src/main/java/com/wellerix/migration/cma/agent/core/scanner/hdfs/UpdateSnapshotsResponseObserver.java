/*
 * Handles the empty responses of an update-snapshots call by logging each one at trace level,
 * leaving every other callback to BaseResponseObserver.
 */
package com.wellerix.migration.cma.agent.core.scanner.hdfs;

import com.wellerix.migration.cma.agent.core.commons.BaseResponseObserver;
import com.google.protobuf.Empty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateSnapshotsResponseObserver extends BaseResponseObserver<Empty> {

    private static final Logger LOGGER = LoggerFactory.getLogger(UpdateSnapshotsResponseObserver.class);

    @Override
    public void onNext(Empty response) {
        LOGGER.trace("Received update snapshots response");
    }
}
