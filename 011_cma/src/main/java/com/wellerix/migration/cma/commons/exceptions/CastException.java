/*
 * Signals that a value of one class couldn't be cast to another.
 */
package com.wellerix.migration.cma.commons.exceptions;

public class CastException extends ApiException {

    public CastException(Class<?> currentType, Class<?> expectedType) {
        super("Couldn't cast %s to %s".formatted(currentType, expectedType));
    }
}
