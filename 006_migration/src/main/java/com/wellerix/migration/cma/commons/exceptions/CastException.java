/*
 * API error for a failed type conversion; the message names both classes via Class.toString.
 */
package com.wellerix.migration.cma.commons.exceptions;

public class CastException extends ApiException {

    public CastException(Class<?> currentType, Class<?> expectedType) {
        super(String.format("Couldn't cast %s to %s", currentType, expectedType));
    }
}
