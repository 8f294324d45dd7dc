package com.wellerix.migration.cma.commons.security.ssl;

/**
 * Thrown when a certificate cannot be found, generated or checked.
 */
public class CertException extends RuntimeException {

    public CertException(String message) {
        super(message);
    }

    public CertException(String message, Throwable cause) {
        super(message, cause);
    }
}
