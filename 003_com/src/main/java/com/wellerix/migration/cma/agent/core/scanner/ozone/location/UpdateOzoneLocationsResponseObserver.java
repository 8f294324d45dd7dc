/*
 * Receives the Empty replies of the streamed location-update call; each non-null reply is logged
 * at trace level, and a null reply is logged as a warning and otherwise ignored.
 */
package com.wellerix.migration.cma.agent.core.scanner.ozone.location;

import com.wellerix.migration.cma.agent.core.commons.BaseResponseObserver;
import com.google.protobuf.Empty;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class UpdateOzoneLocationsResponseObserver extends BaseResponseObserver<Empty> {

    @Override
    public void onNext(final Empty response) {
        if (response == null) {
            log.warn("Received null response in UpdateOzoneLocationsResponseObserver");
            return;
        }
        log.trace("Received update ozone locations response");
    }
}
