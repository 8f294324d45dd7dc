/*
 * An ApiException that only passes its message text on and adds no state of its own.
 */
package com.wellerix.migration.cma.master.commons.clusters.endpoints.auth;

import com.wellerix.migration.cma.master.commons.exceptions.ApiException;

public class RestServerCreationException extends ApiException {
    public RestServerCreationException(String message) {
        super(message);
    }
}
