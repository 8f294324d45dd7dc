/*
 * Observer for bucket namespace updates whose reply is the protobuf Empty message; onNext only
 * logs at trace level, and all other handling is inherited from BaseResponseObserver.
 */
package com.wellerix.migration.cma.agent.core.scanner.ozone.bucketnamespace;

import com.wellerix.migration.cma.agent.core.commons.BaseResponseObserver;
import com.google.protobuf.Empty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateBucketNamespacesResponseObserver extends BaseResponseObserver<Empty> {

    private static final Logger LOGGER = LoggerFactory.getLogger(UpdateBucketNamespacesResponseObserver.class);

    @Override
    public void onNext(Empty response) {
        LOGGER.trace("Received update bucket namespaces response");
    }
}
