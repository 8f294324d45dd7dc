package com.wellerix.migration.cma.commons.exceptions;

/**
 * A requested entity or definition does not exist.
 */
public class NotFoundException extends ApiException {

    public NotFoundException(String message) {
        super(message);
    }

    public NotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
