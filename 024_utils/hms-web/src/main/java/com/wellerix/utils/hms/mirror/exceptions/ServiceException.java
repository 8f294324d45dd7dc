/*
 * Unchecked exception for failed service operations, optionally wrapping the underlying cause.
 */
package com.wellerix.utils.hms.mirror.exceptions;

/**
 * Thrown when a service operation fails.
 */
public class ServiceException extends RuntimeException {

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
