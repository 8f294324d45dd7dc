/*
 * Signals a missing source or cluster service as an ApiException, with either a fixed message or
 * one naming the service type that was searched for.
 */
package com.wellerix.migration.cma.commons.sources;

import com.wellerix.migration.cma.commons.exceptions.ApiException;

public class SourceServiceNotFoundException extends ApiException {

    public SourceServiceNotFoundException() {
        super("Source not found!!");
    }

    public SourceServiceNotFoundException(String serviceType) {
        super("ServiceName not found with serviceType %s".formatted(serviceType));
    }

}
