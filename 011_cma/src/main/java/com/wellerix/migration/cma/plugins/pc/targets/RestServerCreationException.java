/*
 * ApiException subtype thrown by PCTargetClientAuthService when neither workload credentials nor a
 * Knox token are set.
 */
package com.wellerix.migration.cma.plugins.pc.targets;

import com.wellerix.migration.cma.commons.exceptions.ApiException;

public class RestServerCreationException extends ApiException {
    public RestServerCreationException(String message) {
        super(message);
    }
}
