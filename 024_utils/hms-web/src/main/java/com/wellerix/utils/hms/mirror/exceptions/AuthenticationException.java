package com.wellerix.utils.hms.mirror.exceptions;

/**
 * Thrown when a login, registration or token refresh is refused.
 */
public class AuthenticationException extends RuntimeException {

    public AuthenticationException(String message) {
        super(message);
    }
}
