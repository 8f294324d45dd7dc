/*
 * Gathers the snapshot entries from every streamed GetSnapshotsWithActionResponse into one list,
 * which callers read through the generated getter once the stream has finished. Responses with no
 * entries are logged and skipped.
 */
package com.wellerix.migration.cma.agent.core.scanner.hdfs;

import com.wellerix.migration.cma.agent.core.commons.BaseResponseObserver;
import com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionResponse;
import com.wellerix.migration.cma.master_agent.v1.SnapshotInfo;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetSnapshotsWithActionResponseObserver extends BaseResponseObserver<GetSnapshotsWithActionResponse> {

    private static final Logger LOGGER = LoggerFactory.getLogger(GetSnapshotsWithActionResponseObserver.class);

    /**
     * Grows across onNext calls and is never cleared here, so one instance serves one stream. The
     * Lombok getter returns this list itself, not a copy.
     */
    @Getter
    private final List<SnapshotInfo> snapshots = new ArrayList<>();

    @Override
    public void onNext(GetSnapshotsWithActionResponse object) {
        LOGGER.trace("Received response with {} snapshots", object.getSnapshotInfoCount());

        if (object.getSnapshotInfoCount() == 0) {
            LOGGER.trace("No snapshots in the response.");
            return;
        }

        LOGGER.trace("Received {} snapshots.", object.getSnapshotInfoCount());

        this.snapshots.addAll(object.getSnapshotInfoList());
    }
}
