/*
 * Raised by createUser when a user with the requested name already exists. The name is placed in
 * the message, and the response is HTTP 400.
 */
package com.wellerix.migration.cma.authorization.server.web.users;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.BAD_REQUEST)
public class UserAlreadyExistsException extends RuntimeException {
    public UserAlreadyExistsException(String userName) {
        super("User %s already exists".formatted(userName));
    }
}
