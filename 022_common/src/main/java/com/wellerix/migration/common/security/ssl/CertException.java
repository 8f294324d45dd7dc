package com.wellerix.migration.common.security.ssl;

/**
 * Thrown when a certificate cannot be generated.
 */
public class CertException extends RuntimeException {

    public CertException(String message, Throwable cause) {
        super(message, cause);
    }
}
