package com.wellerix.migration.cma.master.commons.exceptions;

/**
 * A request or a stored value breaks a rule, so the operation is refused.
 */
public class ValidationException extends ApiException {

    public ValidationException(String message) {
        super(message);
    }

    public ValidationException(String message, Throwable cause) {
        super(message, cause);
    }
}
