package com.wellerix.migration.cma.commons.security.ssl;

/**
 * Thrown when a PEM file holds no usable key or a key cannot be read or written in PEM form.
 */
public class PEMException extends RuntimeException {

    public PEMException(String message) {
        super(message);
    }

    public PEMException(String message, Throwable cause) {
        super(message, cause);
    }
}
