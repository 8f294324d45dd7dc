/*
 * Builds its message from both classes, e.g. Couldn't cast class java.lang.String to class
 * java.lang.Integer.
 */
package com.wellerix.migration.cma.master.commons.exceptions;

public class CastException extends ApiException{

    public CastException(Class<?> currentType, Class<?> expectedType) {
        super("Couldn't cast %s to %s".formatted(currentType, expectedType));
    }
}
