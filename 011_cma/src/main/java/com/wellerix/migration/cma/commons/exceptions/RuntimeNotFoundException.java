/*
 * API exception carrying a caller-supplied message when a runtime isn't found.
 */
package com.wellerix.migration.cma.commons.exceptions;

public class RuntimeNotFoundException extends ApiException {

    public RuntimeNotFoundException(String message) {
        super(message);
    }
}
