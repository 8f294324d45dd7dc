package com.wellerix.utils.hms.mirror.exceptions;

/**
 * Thrown when encrypting or decrypting a secret fails.
 */
public class EncryptionException extends RuntimeException {

    public EncryptionException(String message) {
        super(message);
    }

    public EncryptionException(String message, Throwable cause) {
        super(message, cause);
    }
}
