/*
 * Signals a missing user by name and maps to HTTP 404. Because it extends
 * UsernameNotFoundException, handlers of that Spring Security type also catch it, including
 * callers of getCmaUser.
 */
package com.wellerix.migration.cma.authorization.server.web.users;

import org.springframework.http.HttpStatus;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.NOT_FOUND)
public class UserNotFoundException extends UsernameNotFoundException {

    public UserNotFoundException(String userName) {
        super("User %s doesn't exist".formatted(userName));
    }

}
