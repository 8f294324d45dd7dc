package com.wellerix.migration.cma.agent.core.scanner.hdfs;

import com.wellerix.migration.cma.agent.core.commons.BaseResponseObserver;
import com.google.protobuf.Empty;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class UpdateSnapshotsResponseObserver extends BaseResponseObserver<Empty> {

    @Override
    public void onNext(Empty response) {
        // The response carries no data, so each message is only logged at trace level.
        LOGGER.trace("Received update snapshots response");
    }
}
