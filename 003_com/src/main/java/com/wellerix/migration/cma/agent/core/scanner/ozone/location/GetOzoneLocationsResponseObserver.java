/*
 * Gathers Ozone locations from a series of responses: each onNext call appends that response's
 * entries to one list, which callers read through the getter.
 */
package com.wellerix.migration.cma.agent.core.scanner.ozone.location;

import com.wellerix.migration.cma.agent.core.commons.BaseResponseObserver;
import com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationsResponse;
import com.wellerix.migration.cma.master_agent.v1.OzoneLocation;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetOzoneLocationsResponseObserver extends BaseResponseObserver<GetOzoneLocationsResponse> {
    private static final Logger LOGGER = LoggerFactory.getLogger(GetOzoneLocationsResponseObserver.class);

    /**
     * Lombok's getter returns this same list rather than a copy, so entries added by later
     * responses show up in it.
     */
    @Getter
    private final List<OzoneLocation> ozoneLocations = new ArrayList<>();

    @Override
    public void onNext(GetOzoneLocationsResponse response) {
        // A null response is logged and skipped, leaving the list unchanged.
        if (response == null) {
            LOGGER.warn("Received null response in GetOzoneLocationsResponseObserver");
            return;
        }
        LOGGER.trace("Received ozone locations response with {} entries", response.getOzoneLocationsCount());
        // Appends rather than replaces, so locations from several responses pile up in arrival
        // order and duplicates are kept.
        ozoneLocations.addAll(response.getOzoneLocationsList());
    }
}
