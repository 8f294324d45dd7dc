/*
 * Unchecked error carrying a caller-supplied message about malformed or unmatched CSV rows.
 */
package com.wellerix.migration.cma.authorization.server.utils;

public class InvalidColumnsException extends RuntimeException {

    public InvalidColumnsException(String message) {
        super(message);
    }
}
