/*
 * An ApiException for a rejected password, whose message shows the username from the given UserId.
 */
package com.wellerix.migration.cma.master.server.security;

import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.security.UserId;

public class InvalidPasswordException extends ApiException {


    public InvalidPasswordException(UserId userId) {
        super("Invalid password for %s !".formatted(userId.getUsername()));
    }
}
