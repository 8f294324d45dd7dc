/*
 * Passes the caller's message unchanged to ApiException.
 */
package com.wellerix.migration.cma.master.commons.exceptions;

public class RuntimeNotFoundException extends ApiException {

    public RuntimeNotFoundException(String message) {
        super(message);
    }
}
