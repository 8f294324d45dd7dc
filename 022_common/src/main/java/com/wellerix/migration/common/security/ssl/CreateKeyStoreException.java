package com.wellerix.migration.common.security.ssl;

/**
 * Thrown when a keystore cannot be created.
 */
public class CreateKeyStoreException extends RuntimeException {

    public CreateKeyStoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
