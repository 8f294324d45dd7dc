package com.wellerix.migration.cma.commons.security.ssl;

/**
 * Thrown when a keystore cannot be created, read or exported from.
 */
public class CreateKeyStoreException extends RuntimeException {

    public CreateKeyStoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
