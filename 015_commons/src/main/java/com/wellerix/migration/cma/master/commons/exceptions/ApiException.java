package com.wellerix.migration.cma.master.commons.exceptions;

/**
 * Base of the master's own unchecked errors. The REST layer turns an uncaught one into an error
 * response that carries its message.
 */
public class ApiException extends RuntimeException {

    public ApiException(String message) {
        super(message);
    }

    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }

    public ApiException(Throwable cause) {
        super(cause);
    }
}
