/*
 * Collects the master's replies to a snapshot save, which carry no data, so onNext only logs.
 * Waiting and completion come from BaseResponseObserver.
 */
package com.wellerix.migration.cma.agent.core.scanner.hdfs;

import com.wellerix.migration.cma.agent.core.commons.BaseResponseObserver;
import com.google.protobuf.Empty;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SaveHdfsSnapshotsResponseObserver extends BaseResponseObserver<Empty> {

    @Override
    public void onNext(Empty response) {
        log.trace("Received Empty response for HDFS snapshots save.");
    }
}
