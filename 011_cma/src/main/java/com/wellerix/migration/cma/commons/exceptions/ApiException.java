package com.wellerix.migration.cma.commons.exceptions;

/**
 * Base of the server's own unchecked errors; the exception handlers read its message.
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
