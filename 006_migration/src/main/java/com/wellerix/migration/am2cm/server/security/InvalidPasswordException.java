/*
 * Signals a failed password check for one user as an API exception.
 */
package com.wellerix.migration.am2cm.server.security;

import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.security.UserId;

/**
 * Thrown when the user's password is not correct.
 */
public class InvalidPasswordException extends ApiException {

    public InvalidPasswordException(UserId userId) {
        // The message names the user by username only.
        super(String.format("Invalid password for %s !" , userId.getUsername()));
    }

}
