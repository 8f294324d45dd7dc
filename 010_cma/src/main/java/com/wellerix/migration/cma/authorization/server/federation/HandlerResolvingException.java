/*
 * Unchecked wrapper for a failure while resolving the request's handler mapping.
 */
package com.wellerix.migration.cma.authorization.server.federation;

public class HandlerResolvingException extends RuntimeException {

    public HandlerResolvingException(Throwable cause) {
        super(cause);
    }
}
