package com.wellerix.migration.cma.commons.el;

/**
 * An expression could not be evaluated; the cause tells why.
 */
public class ExpressionEvaluateException extends RuntimeException {

    public ExpressionEvaluateException(String message, Throwable cause) {
        super(message, cause);
    }
}
