package com.wellerix.utils.hms.mirror.exceptions;

/**
 * Thrown when the user is not in the group that may use the program.
 */
public class LdapGroupAccessDeniedException extends RuntimeException {

    public LdapGroupAccessDeniedException(String message) {
        super(message);
    }
}
