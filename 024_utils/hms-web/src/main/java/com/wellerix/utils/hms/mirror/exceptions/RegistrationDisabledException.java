package com.wellerix.utils.hms.mirror.exceptions;

/**
 * Thrown when self-registration is switched off.
 */
public class RegistrationDisabledException extends RuntimeException {

    public RegistrationDisabledException(String message) {
        super(message);
    }
}
