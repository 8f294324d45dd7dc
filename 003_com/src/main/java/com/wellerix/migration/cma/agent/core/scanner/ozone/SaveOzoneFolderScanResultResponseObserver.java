/*
 * Gathers the OZONE locations reported across a stream of save responses: each message is mapped
 * through OzoneLocationMapper and added to one shared list, which the Lombok getter exposes to
 * callers.
 */
package com.wellerix.migration.cma.agent.core.scanner.ozone;

import com.wellerix.migration.cma.agent.core.commons.BaseResponseObserver;
import com.wellerix.migration.cma.agent.core.scanner.ozone.location.OzoneLocationMapper;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocation;
import com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultResponse;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@Getter
public class SaveOzoneFolderScanResultResponseObserver extends BaseResponseObserver<SaveOzoneFolderScanResultResponse> {

    /**
     * Grows across every onNext call and is never cleared here.
     */
    private final List<OzoneLocation> savedOzoneLocations = new ArrayList<>();

    @Override
    public void onNext(SaveOzoneFolderScanResultResponse response) {
        LOGGER.trace("Received response: {}", response);
        // Messages reporting zero saved locations are skipped.
        if (response.getSavedOzoneLocationsCount() == 0) {
            LOGGER.trace("No OZONE locations were saved in the response.");
            return;
        }

        LOGGER.trace("Received {} saved OZONE locations.", response.getSavedOzoneLocationsCount());
        // Adds in arrival order, keeping any duplicates sent in separate messages.
        savedOzoneLocations.addAll(response.getSavedOzoneLocationsList().stream().map(OzoneLocationMapper::toOzoneLocation).toList());
    }
}
