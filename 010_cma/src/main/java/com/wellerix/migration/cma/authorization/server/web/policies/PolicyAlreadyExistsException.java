/*
 * Thrown when a policy with the requested name is already stored; @ResponseStatus turns it into a
 * 400 Bad Request response carrying this message.
 */
package com.wellerix.migration.cma.authorization.server.web.policies;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.BAD_REQUEST)
public class PolicyAlreadyExistsException extends RuntimeException {

    public PolicyAlreadyExistsException(String roleName) {
        super("Policy %s already exists".formatted(roleName));
    }
}
