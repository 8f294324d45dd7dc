/*
 * Checked failure of a store operation; ConversionResultService rethrows it as
 * IllegalStateException.
 */
package com.wellerix.utils.hms.mirror.exceptions;

public class RepositoryException extends Exception {

    public RepositoryException(String message) {
        super(message);
    }

    public RepositoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
