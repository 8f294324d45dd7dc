/*
 * Gathers the snapshottable locations the master returns across every response message of one
 * stream. Completion and waiting are inherited from BaseResponseObserver, and saveSnapshottable
 * reads the list after awaitCompletion returns.
 */
package com.wellerix.migration.cma.agent.core.scanner.hdfs;

import static com.wellerix.migration.cma.agent.core.scanner.hdfs.HdfsLocationMapper.toHdfsLocationWithoutId;

import com.wellerix.migration.cma.agent.core.commons.BaseResponseObserver;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.master_agent.v1.SaveHdfsSnapshottableResponse;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SaveHdfsSnapshottableResponseObserver extends BaseResponseObserver<SaveHdfsSnapshottableResponse> {

    @Getter
    private final List<HdfsLocation> savedHdfsLocations = new ArrayList<>();

    @Override
    public void onNext(SaveHdfsSnapshottableResponse response) {
        log.trace("Received response: {}", response);
        // A response with no locations adds nothing, and later responses are still processed.
        if (response.getHdfsLocationsCount() == 0) {
            log.trace("No HDFS snapshottable locations were saved in the response.");
            return;
        }
        log.trace("Received {} saved HDFS snapshottable locations.", response.getHdfsLocationsCount());
        // Each location is mapped with the cluster id from its own response and appended, so the
        // list grows in arrival order.
        savedHdfsLocations.addAll(response.getHdfsLocationsList().stream()
                .map(hdfsLocation -> toHdfsLocationWithoutId(hdfsLocation, response.getManagedClusterId()))
                .toList());
    }
}
